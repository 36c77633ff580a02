// Stand-in for the ShareSDK Platform used by this app: only the types that
// ShareContentCustomizeCallback.onShare names (Platform and its nested ShareParams).
package cn.sharesdk.framework;

public class Platform {

	public static class ShareParams {
	}
}
