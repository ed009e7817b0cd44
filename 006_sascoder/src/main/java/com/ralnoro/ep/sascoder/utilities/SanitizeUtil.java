package com.ralnoro.ep.sascoder.utilities;

/**
 * Cleans values received from the client before they are used.
 */
public class SanitizeUtil
{
  /**
   * Keeps only the characters a session id is made of (letters, digits, '-' and '_').
   * @throws IllegalArgumentException when no session id is given
   */
  public static String sanitizeSessionId(String sessionId)
  {
    if (StringUtil.isNullOrBlank(sessionId))
      throw new IllegalArgumentException("No session id.");
    // Characters outside the allowed set are dropped, not rejected, so "ab c!" becomes "abc". The
    // result is empty when no character is allowed.
    return sessionId.replaceAll("[^A-Za-z0-9_-]", "");
  }
}
