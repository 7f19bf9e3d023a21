/*
 * Holds one campaign's fields: ids, texts, URLs, tracker lists and flags, with get and set methods
 * and a toString that renders them as one quoted-key text. Besides reading or writing its field,
 * most accessors advance the static stateA and stateB pair, and some test a sum's parity before
 * returning. Callers need no particular order among these calls. getResourceMd5 and getPlayUrl
 * read their fields without touching the counters.
 */
package com.pelderix.ads;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Every accessor shuffles stateA and stateB. stateA always stays even and stateB odd,
 * so the parity checks never reach the branches that throw.
 */
public class Campaign {

	/**
	 * Both counters are static, so every Campaign instance advances the same pair. stateA is only ever
	 * assigned stateB plus an odd constant, and stateB only stateA plus an odd constant. Each sum
	 * is taken % 128, which keeps values in 0 to 127 and does not change parity, since 128 is
	 * even.
	 */
	private static int stateA = 0;
	/**
	 * There is no synchronization. Int writes are atomic, though, and every value ever written
	 * already has the required parity, so racing threads still never reach a throwing branch.
	 */
	private static int stateB = 1;
	/**
	 * Stored and returned as given; nothing here compares it with a clock.
	 */
	private long expireAt;
	private String campaignId;
	private String adId;
	private String adType;

	private String resourceMd5;
	private String title;
	private String description;
	private String adUrl;
	private String playUrl;
	private String videoUrl;
	private String cid;
	private String iconUrl;
	private String mainImgUrl;
	/**
	 * sc and action are plain ints passed through unchanged.
	 */
	private int sc;
	private boolean webview;

	private String packageName;
	private String apkUrl;
	private String googlePlayId;
	private double rating;
	/**
	 * The lists are kept by reference exactly as set, not copied.
	 */
	private ArrayList<String> resources;
	private ArrayList<String> impTrackers;
	private ArrayList<String> clkTrackers;
	private int action;

	private boolean cacheVideo;
	private String extraData;

	public String getExtraData() {
		// With stateB = 1: 1 + 81 = 82, and 82 % 128 = 82, which is even. stateA stays even and
		// the check below is false. Replacing any offset in this class with an even number would
		// flip the parity and make a throwing branch run.
		int next = stateB + 81;
		stateA = next % 128;
		String extraData = this.extraData;
		if (next % 2 != 0) {
			((Campaign) null).superHashCode();
		}
		// stateB has not changed since the first step, so with stateB = 1 the result is 1 + 33 =
		// 34 for stateA.
		next = stateB + 33;
		stateA = next % 128;
		if (next % 2 != 0) {
			((Campaign) null).superHashCode();
		}
		return extraData;
	}

	public void setExtraData(String extraData) {
		// This step goes the other way, from stateA to stateB: even + 33 is odd, for example 0 +
		// 33 = 33.
		int next = stateA + 33;
		stateB = next % 128;
		this.extraData = extraData;
		// Starting from stateA = 0, stateB ends at 3; the 33 from the first step is overwritten.
		next = stateA + 3;
		stateB = next % 128;
		if (next % 2 == 0) {
			((Campaign) null).superHashCode();
		}
	}

	public String getCampaignId() {
		int next = stateA + 55;
		stateB = next % 128;
		String campaignId = this.campaignId;
		// Each check follows the field it was derived from. A sum from stateA is always odd, so it
		// is tested with == 0. A sum from stateB is always even, so it is tested with != 0. Both
		// tests are always false.
		if (next % 2 == 0) {
			int length = ((Object[]) null).length;
		}
		// Traced from stateA = 0: the first step set stateB to 55, then 55 + 95 = 150, and 150 %
		// 128 = 22 becomes stateA.
		next = stateB + 95;
		stateA = next % 128;
		if (next % 2 != 0) {
			int length = ((Object[]) null).length;
		}
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		// Both writes to stateA start from the same stateB; with stateB = 1 they are 104 and then
		// 28.
		int next = stateB + 103;
		stateA = next % 128;
		this.campaignId = campaignId;
		if (next % 2 != 0) {
			int length = ((Object[]) null).length;
		}
		next = stateB + 27;
		stateA = next % 128;
		if (next % 2 != 0) {
			int length = ((Object[]) null).length;
		}
	}

	/**
	 * This setter has no check; with stateB = 1, stateA becomes 52 and then 28.
	 */
	public void setAdId(String adId) {
		int next = stateB + 51;
		stateA = next % 128;
		this.adId = adId;
		next = stateB + 27;
		stateA = next % 128;
	}

	public String getTitle() {
		int next = stateB + 71;
		stateA = next % 128;
		String title = this.title;
		if (next % 2 != 0) {
			// Integer division by the literal zero throws ArithmeticException. Like the null
			// dereferences, it sits only on a path the parity rule excludes.
			int quotient = 60 / 0;
		}
		// Even at the top of the range it holds: 127 + 15 = 142, and 142 % 128 = 14.
		next = stateB + 15;
		stateA = next % 128;
		return title;
	}

	public void setTitle(String title) {
		// With stateA = 0, stateB becomes 45, then 45 + 107 = 152 wraps to 24 for stateA.
		int next = stateA + 45;
		stateB = next % 128;
		this.title = title;
		if (next % 2 == 0) {
			int quotient = 87 / 0;
		}
		next = stateB + 107;
		stateA = next % 128;
		if (next % 2 != 0) {
			int quotient = 68 / 0;
		}
	}

	public String getDescription() {
		// No checks here; stateA = 0 gives stateB = 3, and then stateA = 46.
		int next = stateA + 3;
		stateB = next % 128;
		String description = this.description;
		next = stateB + 43;
		stateA = next % 128;
		return description;
	}

	public void setDescription(String description) {
		// stateB = 1 gives 12 for stateA.
		int next = stateB + 11;
		stateA = next % 128;
		this.description = description;
		if (next % 2 != 0) {
			((Campaign) null).superHashCode();
		}
	}

	public String getAdUrl() {
		int next = stateB + 31;
		stateA = next % 128;
		String adUrl = this.adUrl;
		// This reads the stateA just written, which is even, so stateA + 37 is odd and stateB
		// keeps its parity.
		next = stateA + 37;
		stateB = next % 128;
		if (next % 2 == 0) {
			((Campaign) null).superHashCode();
		}
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		// Both steps read the same stateA, so stateB gets the same value twice, for example 75
		// when stateA is 0.
		int next = stateA + 75;
		stateB = next % 128;
		this.adUrl = adUrl;
		next = stateA + 75;
		stateB = next % 128;
		if (next % 2 == 0) {
			int length = ((Object[]) null).length;
		}
	}

	public void setCacheVideo(boolean cacheVideo) {
		// stateB is set from stateA + 5 and then overwritten by stateA + 17, which is the value
		// the check uses.
		int next = stateA + 5;
		stateB = next % 128;
		this.cacheVideo = cacheVideo;
		next = stateA + 17;
		stateB = next % 128;
		if (next % 2 == 0) {
			((Campaign) null).superHashCode();
		}
	}

	public String getIconUrl() {
		// With stateA = 126, the largest even value, 126 + 47 = 173 wraps to 45, which is still
		// odd.
		int next = stateA + 47;
		stateB = next % 128;
		String iconUrl = this.iconUrl;
		if (next % 2 == 0) {
			int length = ((Object[]) null).length;
		}
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		int next = stateA + 21;
		stateB = next % 128;
		this.iconUrl = iconUrl;
		if (next % 2 == 0) {
			int length = ((Object[]) null).length;
		}
	}

	public void setCid(String cid) {
		// stateB = 1 gives 46 and then 84 for stateA.
		int next = stateB + 45;
		stateA = next % 128;
		this.cid = cid;
		next = stateB + 83;
		stateA = next % 128;
		if (next % 2 != 0) {
			((Campaign) null).superHashCode();
		}
	}

	public String getMainImgUrl() {
		// The chain crosses back here: stateA becomes stateB + 103, and stateB is then rebuilt
		// from that new stateA. With stateB = 1: 104, then 104 + 41 = 145, which wraps to 17.
		int next = stateB + 103;
		stateA = next % 128;
		String mainImgUrl = this.mainImgUrl;
		next = stateA + 41;
		stateB = next % 128;
		return mainImgUrl;
	}

	public void setMainImgUrl(String mainImgUrl) {
		// stateB = 1 gives 72 and then 126 for stateA.
		int next = stateB + 71;
		stateA = next % 128;
		this.mainImgUrl = mainImgUrl;
		next = stateB + 125;
		stateA = next % 128;
		if (next % 2 != 0) {
			int length = ((Object[]) null).length;
		}
	}

	public void setResourceMd5(String resourceMd5) {
		// stateA = 0 gives stateB = 31 and then 41.
		int next = stateA + 31;
		stateB = next % 128;
		this.resourceMd5 = resourceMd5;
		next = stateA + 41;
		stateB = next % 128;
		if (next % 2 == 0) {
			((Campaign) null).superHashCode();
		}
	}

	public void setRating(double rating) {
		int next = stateA + 69;
		stateB = next % 128;
		this.rating = rating;
		if (next % 2 == 0) {
			((Campaign) null).superHashCode();
		}
	}

	public void setAdType(String adType) {
		// Unchecked; stateB = 1 gives 10 and then 116 for stateA.
		int next = stateB + 9;
		stateA = next % 128;
		this.adType = adType;
		next = stateB + 115;
		stateA = next % 128;
	}

	public void setResources(ArrayList<String> resources) {
		// stateB = 1 gives stateA = 16, then stateB = 16 + 79 = 95.
		int next = stateB + 15;
		stateA = next % 128;
		this.resources = resources;
		next = stateA + 79;
		stateB = next % 128;
	}

	public ArrayList<String> getResources() {
		int next = stateA + 7;
		stateB = next % 128;
		ArrayList<String> resources = this.resources;
		// stateA has not changed since the previous step, so stateB is given the same value twice.
		next = stateA + 7;
		stateB = next % 128;
		return resources;
	}

	public ArrayList<String> getImpTrackers() {
		int next = stateB + 95;
		stateA = next % 128;
		ArrayList<String> impTrackers = this.impTrackers;
		if (next % 2 != 0) {
			((Campaign) null).superHashCode();
		}
		return impTrackers;
	}

	public void setImpTrackers(ArrayList<String> impTrackers) {
		// stateB = 1 gives 112 for stateA, then 112 + 113 = 225 wraps to 97 for stateB.
		int next = stateB + 111;
		stateA = next % 128;
		this.impTrackers = impTrackers;
		next = stateA + 113;
		stateB = next % 128;
	}

	public void setClkTrackers(ArrayList<String> clkTrackers) {
		int next = stateA + 13;
		stateB = next % 128;
		this.clkTrackers = clkTrackers;
		next = stateA + 79;
		stateB = next % 128;
	}

	public void setAction(int action) {
		// No sum in this class exceeds 127 + 125 = 252, so int arithmetic cannot overflow. Every
		// operand is non-negative, so % never yields a negative value.
		int next = stateB + 125;
		stateA = next % 128;
		this.action = action;
		next = stateA + 69;
		stateB = next % 128;
		if (next % 2 == 0) {
			int length = ((Object[]) null).length;
		}
	}

	/**
	 * @param googlePlayId the googlePlayId to set
	 */
	public void setGooglePlayId(String googlePlayId) {
		// stateA = 0 gives 107 and then 19; only the second value is tested.
		int next = stateA + 107;
		stateB = next % 128;
		this.googlePlayId = googlePlayId;
		next = stateA + 19;
		stateB = next % 128;
		if (next % 2 == 0) {
			((Campaign) null).superHashCode();
		}
	}

	/**
	 * @return the videoUrl
	 */
	public String getVideoUrl() {
		// stateA = 0 gives stateB = 115, then 115 + 99 = 214 wraps to 86 for stateA.
		int next = stateA + 115;
		stateB = next % 128;
		String videoUrl = this.videoUrl;
		next = stateB + 99;
		stateA = next % 128;
		if (next % 2 != 0) {
			int length = ((Object[]) null).length;
		}
		return videoUrl;
	}

	/**
	 * @param videoUrl the videoUrl to set
	 */
	public void setVideoUrl(String videoUrl) {
		int next = stateA + 113;
		stateB = next % 128;
		this.videoUrl = videoUrl;
		next = stateA + 31;
		stateB = next % 128;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		// Both steps read the same stateB. The local named campaignName holds packageName.
		int next = stateB + 115;
		stateA = next % 128;
		String campaignName = this.packageName;
		next = stateB + 87;
		stateA = next % 128;
		if (next % 2 != 0) {
			int quotient = 13 / 0;
		}
		return campaignName;
	}

	/**
	 * @param campaignName the packageName to set
	 */
	public void setPackageName(String campaignName) {
		// stateB = 1 gives stateA = 102, then 102 + 43 = 145 wraps to 17 for stateB.
		int next = stateB + 101;
		stateA = next % 128;
		this.packageName = campaignName;
		if (next % 2 != 0) {
			int length = ((Object[]) null).length;
		}
		next = stateA + 43;
		stateB = next % 128;
		if (next % 2 == 0) {
			((Campaign) null).superHashCode();
		}
	}

	/**
	 * @param playUrl the playUrl to set
	 */
	public void setPlayUrl(String playUrl) {
		int next = stateB + 21;
		stateA = next % 128;
		this.playUrl = playUrl;
		next = stateB + 45;
		stateA = next % 128;
	}

	/**
	 * @param apkUrl the apkUrl to set
	 */
	public void setApkUrl(String apkUrl) {
		// stateA = 0 gives stateB = 109, then 109 + 39 = 148 wraps to 20 for stateA.
		int next = stateA + 109;
		stateB = next % 128;
		this.apkUrl = apkUrl;
		next = stateB + 39;
		stateA = next % 128;
	}

	/**
	 * @return the isWebview
	 */
	public boolean isWebview() {
		// Two separate sums from the unchanged stateA; from 0 they give 15 and then 83.
		int next = stateA + 15;
		stateB = next % 128;
		boolean isWebview = this.webview;
		if (next % 2 == 0) {
			int length = ((Object[]) null).length;
		}
		next = stateA + 83;
		stateB = next % 128;
		return isWebview;
	}

	/**
	 * @param isWebview the isWebview to set
	 */
	public void setWebview(boolean isWebview) {
		int next = stateA + 15;
		stateB = next % 128;
		this.webview = isWebview;
		next = stateA + 113;
		stateB = next % 128;
		if (next % 2 == 0) {
			int length = ((Object[]) null).length;
		}
	}

	public long getExpireAt() {
		// stateB = 1 gives stateA = 12, then stateB = 13.
		int next = stateB + 11;
		stateA = next % 128;
		long expireAt = this.expireAt;
		next = stateA + 1;
		stateB = next % 128;
		if (next % 2 == 0) {
			((Campaign) null).superHashCode();
		}
		return expireAt;
	}

	public void setExpireAt(long expireAt) {
		int next = stateB + 89;
		stateA = next % 128;
		this.expireAt = expireAt;
		next = stateB + 67;
		stateA = next % 128;
	}

	/**
	 * @return the sc
	 */
	public int getSc() {
		// stateA = 0 gives stateB = 9 and then 27; the check uses 27.
		int next = stateA + 9;
		stateB = next % 128;
		int sc = this.sc;
		next = stateA + 27;
		stateB = next % 128;
		if (next % 2 == 0) {
			((Campaign) null).superHashCode();
		}
		return sc;
	}

	/**
	 * @param sc the sc to set
	 */
	public void setSc(int sc) {
		// stateA = 0 gives stateB = 1, an odd sum, so the division is skipped.
		int next = stateA + 1;
		stateB = next % 128;
		this.sc = sc;
		if (next % 2 == 0) {
			int quotient = 11 / 0;
		}
	}

	@Override
	public String toString() {
		// Each list is rendered through JSONArray. sc is wrapped in quotes, while rating, action
		// and expireAt are written bare.
		String s = "{'campaignId':'" + campaignId + "', 'adId':'" + adId + "', 'title':'"
				+ title + "', 'description':'" + description + "', 'adUrl':'" + adUrl
				+ "', 'play_url':'" + playUrl + "', 'videoUrl':'" + videoUrl
				+ "', 'cacheVideo':" + cacheVideo + ", 'is_webview':" + webview
				+ ", 'iconUrl':'" + iconUrl + "', 'cid':'" + cid + "', 'sc':'" + sc
				+ "', 'mainimgUrl':'" + mainImgUrl + "', 'resourceMd5':'" + resourceMd5
				+ "', 'googlePlayId':'" + googlePlayId + "', 'rating':" + rating
				+ ", 'package_name':'" + packageName + "', 'apk_url':'" + apkUrl + "', 'adType':'"
				+ adType + "', 'resources':" + new JSONArray(resources).toString()
				+ ", 'imptrackers':" + new JSONArray(impTrackers).toString() + ", 'clktrackers':"
				+ new JSONArray(clkTrackers).toString() + ", 'action':" + action
				+ ", 'expire_at':" + expireAt + "}";
		// The counter step runs only after the whole string has been built.
		int next = stateB + 13;
		stateA = next % 128;
		return s;
	}

	/**
	 * This is called only on a null receiver inside unreachable branches. If one were reached, it
	 * would throw NullPointerException before this body runs.
	 */
	private int superHashCode() {
		return super.hashCode();
	}

	/**
	 * This getter and the next read their fields without advancing the counters.
	 */
	public String getResourceMd5() {
		return resourceMd5;
	}

	public String getPlayUrl() {
		return playUrl;
	}
}
