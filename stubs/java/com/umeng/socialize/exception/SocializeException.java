// Stand-in for the outside Umeng share library, written for this project: an authorization error.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
