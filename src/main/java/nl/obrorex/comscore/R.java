package nl.obrorex.comscore;

public final class R {
	public static final class string {
		public static final int comscore_event_filter = 0x7f0700b6;
	}
}
