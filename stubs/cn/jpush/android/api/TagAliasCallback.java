package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push service's callback: told whether an alias and tags were set (0 is success).
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
