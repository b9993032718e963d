package com.bytedance.gamerecord.monitor;

public final class R {

	private R() {
	}

	public static final class string {
		public static final int app_name = 0x7f110040;
		public static final int ulien_monitor_impl_domain_cn = 0x7f110283;
		public static final int ulien_monitor_impl_domain_sg = 0x7f110284;
		public static final int ulien_monitor_impl_domain_us = 0x7f110285;

		private string() {
		}
	}

}
