// Stand-in for the WeChat SDK's BaseReq (not the real SDK): a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();

	public abstract boolean checkArgs();
}
