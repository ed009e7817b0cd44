package com.ralnoro.ep.sascoder.utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads string values from the Windows registry through the system's reg command.
 */
public class WinRegistry
{
  public static final int HKEY_CURRENT_USER = 0x80000001;
  public static final int HKEY_LOCAL_MACHINE = 0x80000002;

  /**
   * The value, or null when it is not set or this is not Windows.
   * @param hkey HKEY_LOCAL_MACHINE or HKEY_CURRENT_USER
   */
  public static String readString(int hkey, String key, String valueName) throws Exception
  {
    if (!System.getProperty("os.name", "").startsWith("Windows"))
      return null;
    // Any hkey other than HKEY_LOCAL_MACHINE reads from HKCU.
    String root = (hkey == HKEY_LOCAL_MACHINE) ? "HKLM" : "HKCU";
    Process process = new ProcessBuilder("reg", "query", root + "\\" + key, "/v", valueName).redirectErrorStream(true).start();
    String value = null;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream())))
    {
      // A value line reads: <name>    REG_SZ    <value>
      String line;
      while ((line = reader.readLine()) != null)
      {
        // Splits on a tab or a run of two or more spaces, into at most three parts, so single
        // spaces inside the value are kept. If several lines match, the last one wins.
        String[] parts = line.trim().split("\\s{2,}|\\t", 3);
        if (parts.length == 3 && parts[0].equalsIgnoreCase(valueName) && parts[1].startsWith("REG_"))
          value = parts[2];
      }
    }
    // Waits only after all output has been read, because waiting first could stall while the pipe
    // is full.
    process.waitFor();
    return value;
  }
}
