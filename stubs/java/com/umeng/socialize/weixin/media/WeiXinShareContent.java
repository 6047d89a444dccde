// Stand-in for the outside Umeng share library, written for this project: share content for WeChat.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
