// Stand-in for the outside Umeng share library, written for this project: the controller's configuration.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	/** No SSO clients here, so none handles any request code. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
