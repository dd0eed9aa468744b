package com.brivovia.sdk.core.log;

/**
 * Encodes log records on write and reads them back: decrypt undoes encrypt, decode undoes the
 * native (m9) encoding the file appender writes.
 */
public interface LogEncoder {

    String encrypt(String log);

    String decrypt(String log);

    String decode(String log);
}
