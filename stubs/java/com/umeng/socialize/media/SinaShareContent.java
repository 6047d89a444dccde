// Stand-in for the outside Umeng share library, written for this project: share content for Sina.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
