/*
 * Holds a friend's picture path, open id and nickname together.
 */
package com.alnelia.nuan3.core;

public class Friend {
	String pic_path;
	String openId;
	String nickname;
	
	Friend(String pic, String openId, String nickname) {
		this.pic_path = pic;
		this.openId = openId;
		this.nickname = nickname;
	}
}
