// Stand-in for the outside Umeng share library, written for this project: what setShareMedia takes (an image or a platform's share content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
