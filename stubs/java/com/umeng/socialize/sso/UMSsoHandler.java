// Stand-in for the outside Umeng share library, written for this project: an SSO client's answer handler.
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
