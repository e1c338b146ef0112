/*
 * Named numeric codes for specific server-reported conditions, held as boxed Integer constants.
 */
package nl.taltaro.tweevoortwaalf.data.rest;

public class ResponseCode {

	public static final Integer FACEBOOK_NEED_USERNAME = 4019;

	public static final Integer AUTHENTICATION_FAILED = 2002;

	public static final Integer FORCE_UPGRADE = 1004;

}
