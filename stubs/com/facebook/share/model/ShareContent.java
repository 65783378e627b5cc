// Stand-in for the Facebook SDK's ShareContent (what a share dialog shares); it only covers what
// this project calls.
package com.facebook.share.model;

public abstract class ShareContent {
}
