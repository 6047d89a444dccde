// Stand-in for the outside Umeng share library, written for this project: share content for QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
