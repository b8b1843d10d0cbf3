/*
 * Joins account and password as "account:password" and Base64-encodes the bytes, the HTTP Basic
 * credential form.
 */
package com.ralravel.bjfax.service.json;

import com.ralravel.bjfax.tools.Base64Utils;

public class StaticFuncForWS {

	public static String encodeAccountAndPassword(String account, String password) {
		String temp = account + ":" + password;
		return Base64Utils.getEncoder().encodeToString(temp.getBytes());
	}

}
