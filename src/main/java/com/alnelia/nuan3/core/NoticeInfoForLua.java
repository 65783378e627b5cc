/*
 * Holds one notice's id, title, content and start and end times, all as unparsed strings.
 */
package com.alnelia.nuan3.core;

public class NoticeInfoForLua {
	String id;
	String title;
	String content;
	String start_time;
	String end_time;
	
	NoticeInfoForLua(String id, String title, String content, String start_time, String end_time) {
		this.id = id;
		this.title  = title;
		this.content = content;
		this.start_time  = start_time;
		this.end_time  = end_time;
	}
}
