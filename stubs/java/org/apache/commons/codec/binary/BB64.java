package org.apache.commons.codec.binary;

/**
 * Stand-in for the app's own copy of commons-codec's Base64 under another name: it hands every call
 * on to commons-codec's Base64 (standard alphabet, not chunked).
 */
public class BB64 extends Base64 {
}
