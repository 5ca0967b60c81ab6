package com.selveno.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageUtils {
	/**
	 * Options that show the given drawable while loading, for an empty url and on failure, caching in memory and on disk.
	 */
	public static DisplayImageOptions getOptions(int resId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
