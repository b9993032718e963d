package com.bytedance.gamerecord.ulien.common;

public final class R {

	private R() {
	}

}
