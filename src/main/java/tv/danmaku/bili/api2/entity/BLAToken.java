/*
 * Pairs an access key with its user's mid; BLATokenStorage stores it and BLAUriBuilder sends the
 * key.
 */
package tv.danmaku.bili.api2.entity;

import tv.danmaku.bili.annotations.blbundle.BLBundleObject;
import tv.danmaku.bili.annotations.blbundle.BLBundleStringField;

public    class BLAToken extends BLBundleObject  {
	@BLBundleStringField(name = "access_key")
	public String mAccessKey;

	@BLBundleStringField(name = "mid")
	public String mMid;
	
}
