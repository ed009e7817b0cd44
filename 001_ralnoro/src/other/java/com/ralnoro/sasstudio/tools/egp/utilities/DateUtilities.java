/*
 * Turns a prompt's default-value token into date or time bounds plus a readable label, all stored
 * on a DateMacroVariableRepresentations object. populateDateMacroVariableRepresentations copies
 * the value and tag onto the object and then picks a bounds method from the date type. That method
 * reads the token back from the object and writes begin, and for period types also end, or for
 * TIME and TIMESTAMP a rel value. The public generate*ValueString methods then turn the token into
 * label text such as "Yesterday". Relative tokens are resolved against the current clock through
 * Calendar.getInstance, while absolute tokens are parsed field by field. No state is shared
 * between calls: each method builds its own Calendar and SimpleDateFormat.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.prompts.DefaultValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtilities {
	
	/**
	 * The value must be stored on dmvr before dispatching, because every bounds method reads the
	 * token back through dmvr.getValue() rather than taking it as an argument. The bounds methods
	 * return nothing the caller uses; the returned Object from the day and year variants is
	 * discarded here.
	 */
	public static DateMacroVariableRepresentations populateDateMacroVariableRepresentations(DefaultValue value, String dateType) {

		DateMacroVariableRepresentations dmvr = new DateMacroVariableRepresentations();
		
		dmvr.setValue(value);
		String tag      = value.getTag();
		dmvr.setTag(tag);
		
		// Special and missing values keep only the value and tag: no begin, end, rel or label is
		// written for them.
		if ( ! tag.equalsIgnoreCase("SpecialValue") && ! tag.equalsIgnoreCase("MissingValue") ) {
			   
			// An empty date type is handled as DATE. A type matching none of the branches sets no
			// bounds at all but still reaches the label step below, where it is handled as a date.
			if ( dateType.equalsIgnoreCase("DATE") || dateType.length() == 0)
				getDayBounds(dmvr);
			else if ( dateType.equalsIgnoreCase("WEEK") )
				getWeekBounds(dmvr);
			else if ( dateType.equalsIgnoreCase("QUARTER") )
				getQuarterBounds(dmvr);
			else if ( dateType.equalsIgnoreCase("MONTH") ) 
				getMonthBounds(dmvr);
			else if ( dateType.equalsIgnoreCase("YEAR") ) 
				getYearBounds(dmvr);
			else if ( dateType.equalsIgnoreCase("TIME")) 
				getTimeBounds(dmvr);
			else if (dateType.equalsIgnoreCase("TIMESTAMP")) 
				getTimestampBounds(dmvr);

            //  only display the calendar value string if there are dataType specific selections which are constructed using the
            //  DefaultValue token
            String tvs = generateCalendarValueString(value, dateType);
            // A non-empty label means the token was a recognised relative form, so the raw token
            // goes to rel and the text to label; for example "D-1" gives rel "D-1" and label
            // "Yesterday". Absolute tokens such as "2024-03-05" produce an empty label here, so
            // the raw token itself becomes the label.
            if (tvs.length() > 0) {
                dmvr.setRel(value.getValue());
                dmvr.setLabel(tvs);
            }
            else {
                dmvr.setLabel(value.getValue());
            } 
		}
		
		return dmvr;
	}
	
	/**
	 * Sets begin and end to 1 January and 31 December of one year. The year is either the current
	 * year shifted by a "Y<n>" offset or a literal year token. It always returns null.
	 */
	private static Object getYearBounds(DateMacroVariableRepresentations dmvr) {
		
		DefaultValue v = dmvr.getValue();
		String yearToken = v.getValue();
		int year = 0;
		int index = 0;
		
		// not valid  this string '3 00:00:00ut'
		if (yearToken.indexOf(" ") > -1 ) {
			return null;
		}
			
		// "Y<n>" is an offset from the current year, and anything else is parsed whole as a
		// literal year. For example "2021" gives 01Jan2021 to 31Dec2021, while a non-numeric token
		// throws NumberFormatException from the Integer constructor.
		if ( yearToken.startsWith("Y") ) {
			Calendar now = Calendar.getInstance();
			year = now.get(Calendar.YEAR);
			
			// Splitting on "Y" leaves an empty leading part, so "Y-1" becomes ["", "-1"]. In 2024
			// that yields index -1 and bounds 01Jan2023 to 31Dec2023; any other part count keeps
			// index 0, meaning the current year.
			String[] parts = yearToken.split("Y");
			if ( parts.length == 2 ) {
				index = new Integer(parts[1]);
			}
		} else {
			year = new Integer(yearToken);
		}

		// Calendar.set(year, month, day) leaves the current time of day in place, which does not
		// matter because only the date is formatted.
		Calendar firstDayOfYear = Calendar.getInstance();
		firstDayOfYear.set(year+index, Calendar.JANUARY, 1);
	    
		Calendar lastDayOfYear = Calendar.getInstance();
		lastDayOfYear.set(year+index, Calendar.DECEMBER, 31);

		// "ddMMMyyyy" gives values like "01Jan2023"; the month abbreviation follows the default
		// locale because no locale is passed.
		String pattern = "ddMMMyyyy";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String start          = format.format(firstDayOfYear.getTime());
		String end            = format.format(lastDayOfYear.getTime());
		
		dmvr.setBegin(start);
		dmvr.setEnd(end);


		return null;
	}
	
	/**
	 * Resolves a TIME token into a begin time string and a rel value. An empty token returns
	 * before either is written, leaving both as they were on dmvr.
	 */
	private static void getTimeBounds(DateMacroVariableRepresentations dmvr) {
		
		int val = 0;
		String timeValue = "";
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		
		DefaultValue v = dmvr.getValue();
		String timeToken = v.getValue();
		String rel = timeToken;
		if (timeToken.length() == 0)
			return;
		
		// The first and last characters are dropped to leave the signed count, so "t-5m" gives
		// "-5". For the named tokens such as "t-1HBH" the middle part ("-1HB") does not parse, val
		// stays 0, and those branches never read it.
		String timeVal = timeToken.substring(1,timeToken.length()-1);
		
		try {
			val = new Integer(timeVal);
		} catch (Exception e) {
		}
		
		Date time = null;
		
	    // The exact named tokens are tested before the generic "t" branch because they also start
	    // with "t" and would otherwise be taken as plain offsets. Matching ignores case. At
	    // 14:37:12 this branch gives "13:00:00", the start of the previous hour.
	    if ( timeToken.equalsIgnoreCase("t-1HBH") || timeToken.equalsIgnoreCase("t-1mBH"))  {
	    	cal.add(Calendar.HOUR,-1);
	    	cal.set(Calendar.SECOND,0);
	    	cal.set(Calendar.MINUTE,0);
	    	time = cal.getTime();
			timeValue = sdf.format(time);
	    } else if ( timeToken.equalsIgnoreCase("t0mEH"))  {
	    	cal.set(Calendar.SECOND,59);
	    	cal.set(Calendar.MINUTE,59);
	    	time = cal.getTime();
			timeValue = sdf.format(time);
	    } else if ( timeToken.equalsIgnoreCase("t0mBH"))  {
	    	cal.set(Calendar.SECOND,0);
	    	cal.set(Calendar.MINUTE,0);
	    	time = cal.getTime();
			timeValue = sdf.format(time);
   	    } else if ( timeToken.equalsIgnoreCase("t-1mBM"))  {
	    	cal.set(Calendar.SECOND,0);
	    	cal.add(Calendar.MINUTE,-1);
	    	time = cal.getTime();
			timeValue = sdf.format(time);
	    } else if ( timeToken.equalsIgnoreCase("t-1mEm"))  {
	    	cal.set(Calendar.SECOND,59);
	    	cal.add(Calendar.MINUTE,-1);
	    	time = cal.getTime();
			timeValue = sdf.format(time);   

	    } else if ( timeToken.equalsIgnoreCase("t1mBH"))  {
	    	cal.add(Calendar.HOUR,1);
	    	cal.set(Calendar.SECOND,0);
	    	cal.set(Calendar.MINUTE,0);
	    	time = cal.getTime();
			timeValue = sdf.format(time);
	    } else if ( timeToken.startsWith("t") ) {
			if ( timeToken.endsWith("m") ) {
				cal.add(Calendar.MINUTE, val);
			} else if ( timeToken.endsWith("H") ) {
				cal.add(Calendar.HOUR, val);
			}
			time = cal.getTime();
			timeValue = sdf.format(time);
			
			
	    } else if ( timeToken.startsWith("m") ) {
			cal.add(Calendar.MINUTE, val);
			cal.set(Calendar.SECOND,0);
			time = cal.getTime();
			timeValue = sdf.format(time);
		} else if ( timeToken.startsWith("H") ) {
			cal.add(Calendar.HOUR, val);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MINUTE,0);
	    	time = cal.getTime();
			timeValue = sdf.format(time);
		} else {
			if ( timeToken.endsWith("Z") ) {
				timeToken = timeToken.substring(0,timeToken.length()-1);
			}
			
			String[] parts = timeToken.split(":");
			// If the token does not split into exactly three fields, the current time is used
			// unchanged.
			if ( parts.length == 3 ) {
				cal.set(Calendar.HOUR_OF_DAY, new Integer(parts[0]));
				cal.set(Calendar.MINUTE, new Integer(parts[1]));
				cal.set(Calendar.SECOND, new Integer(parts[2]));
			}
			
		    // Unlike the relative branches, absolute times are shown in 12-hour form with an AM/PM
		    // marker, so "14:05:00" becomes "02:05:00 PM".
		    SimpleDateFormat formatDate = new SimpleDateFormat("hh:mm:ss a");
		    timeValue = formatDate.format(cal.getTime());
		    // rel is cleared so that only relative tokens carry a rel value; the caller also
		    // leaves it empty, because absolute times get no label text.
		    rel = ""; 
		}
		
		dmvr.setBegin(timeValue);
		dmvr.setRel(rel);
		
	}
	/**
	 * Resolves a TIMESTAMP token into a begin string and a rel value, using two output formats.
	 * sdf, like "01May2024 13:55:12", serves the "T<n><unit>", "m" and "H" offsets. formatDate,
	 * with a full month name like "May 01, 2024 01:55:12 PM", serves the named tokens, the
	 * lowercase "t" forms and absolute timestamps.
	 */
	private static void getTimestampBounds(DateMacroVariableRepresentations dmvr) {

		String timeValue = "";
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");
		SimpleDateFormat formatDate = new SimpleDateFormat("MMMMM dd, yyyy hh:mm:ss a");
		DefaultValue v = dmvr.getValue();
		String timeToken = v.getValue();
		String rel = timeToken;
		if (timeToken.length() == 0)
			return;
		
		// DefaultValue token uses upper case, but generated DateMacroVariableRepresentations uses lower case
		// accept both in order to convert correctly
		if ( timeToken.equalsIgnoreCase("T-1HBH") ) {
			// At 14:37:12 on 1 May 2024 this gives "May 01, 2024 01:00:00 PM". These exact matches
			// come before the lowercase "t" branch because equalsIgnoreCase also accepts their
			// lowercase spellings.
			cal.add(Calendar.HOUR,-1);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			timeValue = formatDate.format(cal.getTime());
		} else if ( timeToken.equalsIgnoreCase("T0mEH") )  {
	    	cal.set(Calendar.MINUTE,59);
	    	cal.set(Calendar.SECOND,59);
			timeValue = formatDate.format(cal.getTime());
	    } else if ( timeToken.equalsIgnoreCase("T0mBm"))  {
	    	cal.set(Calendar.SECOND,0);
			timeValue = formatDate.format(cal.getTime());
	    } else if ( timeToken.equalsIgnoreCase("T0mEm"))  {
	    	cal.set(Calendar.SECOND,59);
			timeValue = formatDate.format(cal.getTime()); 
		} else if ( timeToken.startsWith("t") ) {

			// The leading "t" is removed and the rest is split on a lowercase "m". So "t-2mBH"
			// gives ["-2", "BH"], val -2, moving two hours back to the start of that hour. A form
			// like "t5m" splits into one part only, since the trailing empty part is dropped, and
			// keeps the current time.
			timeToken = timeToken.substring(1,timeToken.length());
			String[] timeParts = timeToken.split("m");
			if ( timeParts.length == 2) {
				int val = 0;
				try {
					val = new Integer(timeParts[0]);
			    }catch (Exception e) {
			    } 
				if (timeToken.endsWith("BH")) {
					cal.add(Calendar.HOUR, val);
					cal.set(Calendar.MINUTE,0);
					cal.set(Calendar.SECOND,0);
				} else if (timeToken.endsWith("EH")) {
					cal.add(Calendar.HOUR, val);
					cal.set(Calendar.MINUTE,59);
					cal.set(Calendar.SECOND,59);
				}
				// The endings are checked on the remaining token. "BM" and "EM" use an uppercase
				// M, so "t-1mBM" splits as ["-1", "BM"] and lands one minute back with seconds set
				// to 0.
				if (timeToken.endsWith("BM")) {
					cal.add(Calendar.MINUTE, val);
					cal.set(Calendar.SECOND,0);
				} else if (timeToken.endsWith("EM")) {
					cal.add(Calendar.MINUTE, val);
					cal.set(Calendar.SECOND,59);
				}
			}
			timeValue = formatDate.format(cal.getTime());

		}	else {

			// For the uppercase forms the first and last characters are dropped to get the count:
			// "T-30m" gives -30, and "T1Y" gives 1. A count that does not parse leaves val at 0,
			// so the current time is used.
			String timeVal = timeToken.substring(1,timeToken.length()-1);
			int val = 0;
			try {
				val = new Integer(timeVal);
		    }catch (Exception e) {
		    } 		
			Date time = null;
			// "T" offsets accept minutes, hours or years, and keep the current seconds. An
			// unrecognised unit leaves the time unchanged.
			if ( timeToken.startsWith("T") ) {
				if ( timeToken.endsWith("m") ) {
					cal.add(Calendar.MINUTE, val);
				} else if ( timeToken.endsWith("H") ) {
					cal.add(Calendar.HOUR, val);
				} else if ( timeToken.endsWith("Y") ) {
					cal.add(Calendar.YEAR, val);
				}
				
				time = cal.getTime();
				timeValue = sdf.format(time);
		    } else if ( timeToken.startsWith("m") ) {
				cal.add(Calendar.MINUTE, val);
				cal.set(Calendar.SECOND,0);
				time = cal.getTime();
				timeValue = sdf.format(time);
			} else if ( timeToken.startsWith("H") ) {
				cal.add(Calendar.HOUR, val);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MINUTE,0);
		    	time = cal.getTime();
				timeValue = sdf.format(time);
			} else {	
				// Anything left is taken as "yyyy-mm-ddThh:mm:ss", optionally ending in "Z".
				// Splitting on "T" separates the date from the time, and tokens that already start
				// with "T" have been handled above. If there are not exactly two parts, timeValue
				// stays empty and begin becomes "".
				String[] parts = timeToken.split("T");
				if ( parts.length == 2 ) {
					String datePart = parts[0];
					String[] dateParts = datePart.split("-");
					if ( dateParts.length == 3 ) {
						cal.set(Calendar.DAY_OF_MONTH, new Integer(dateParts[2]));
						// Calendar months are zero-based, hence the -1. In an English locale
						// "2024-03-05T08:15:00Z" becomes "March 05, 2024 08:15:00 AM", with the
						// "Z" dropped rather than converted.
						cal.set(Calendar.MONTH, new Integer(dateParts[1])-1);
						cal.set(Calendar.YEAR, new Integer(dateParts[0]));
					}
					String timePart = parts[1];
					if ( timePart.endsWith("Z") ) {
						timePart = timePart.substring(0,timePart.length()-1);
					}
					String[] timeParts = timePart.split(":");
					if ( timeParts.length == 3 ) {
						cal.set(Calendar.HOUR_OF_DAY, new Integer(timeParts[0]));
						cal.set(Calendar.MINUTE, new Integer(timeParts[1]));
						cal.set(Calendar.SECOND, new Integer(timeParts[2]));
					}
					
					timeValue = formatDate.format(cal.getTime());
				}
			    // As with TIME, rel is cleared for absolute values so that only relative tokens
			    // keep one.
			    rel = ""; 
			}
		}
		
		dmvr.setBegin(timeValue);
		dmvr.setRel(rel);
	}
	
	/**
	 * Sets only begin, to a single day. The day is either today shifted by a "D" token or a
	 * literal "yyyy-mm-dd" date. No end is written, and the method always returns null.
	 */
	private static Object getDayBounds(DateMacroVariableRepresentations dmvr) {
		

		DefaultValue v = dmvr.getValue();
		String dayToken = v.getValue();
		int month    = 0;
		int year  = 0;
		Calendar date = Calendar.getInstance();
		
		int dayIndex = 0;
		int monthIndex = 0;
		int yearIndex = 0;

		if ( dayToken.startsWith("D") ) {
			if ( dayToken.startsWith("D") ) {
				String[] parts = dayToken.split("D");
				if (parts.length > 1 ) {
					dayIndex = new Integer(parts[1]);

					// Compound tokens repeat the "D" separator, so "D0D-1Y" splits to ["", "0",
					// "-1Y"]. A second part ending in "Y" shifts years and one ending in "M"
					// shifts months.
					if ( parts.length > 2 ) {
				   		if ( parts[2].endsWith("Y") ) {
							String yearIndexString = parts[2].replace("Y","");
							// A "B" year part moves the date to 1 January of the current year
							// rather than shifting the year.
							if (yearIndexString.equalsIgnoreCase("B")) {
								dayIndex = 0;
								date.set(Calendar.DAY_OF_YEAR, 1);
							} else {
								yearIndex = new Integer(yearIndexString);
					   		}
				   		} else if ( parts[2].endsWith("M") ) {
							String monthIndexString = parts[2].replace("M","");
				   			monthIndex = new Integer(monthIndexString);
				   		}
			    	}
				}
				// The shifts are applied day first, then month, then year. Calendar clamps the day
				// when a month is too short: on 31 March 2024, "D0D-1M" gives 29Feb2024.
				date.add(Calendar.DAY_OF_MONTH, dayIndex);
				date.add(Calendar.MONTH, monthIndex);
				date.add(Calendar.YEAR, yearIndex);
			} else {
				System.out.println("What to do with "+dayToken+"?");
			}
		} else {
			// An absolute date such as "2024-03-05" or "2024-03-05T10:00:00" gives 05Mar2024. Any
			// time after "T" is ignored.
			String[] parts = dayToken.split("T");
			if ( parts.length > 0 ) {
				String[] dateParts = parts[0].split("-");
				if ( dateParts.length > 0 ) {
					String yearString = dateParts[0];
					String monthString = dateParts[1];
					String dayString = dateParts[2];
					int day = new Integer(dayString);
					year = new Integer(yearString);
					month = new Integer(monthString);
					
					date.set(Calendar.DAY_OF_MONTH, day);
					date.set(Calendar.MONTH, month-1);
					date.set(Calendar.YEAR, year);
				}
			}
		}
		
		String pattern = "ddMMMyyyy";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String formattedDate = format.format(date.getTime());
		dmvr.setBegin(formattedDate);
			
		return null;
	}
	
	/**
	 * Maps an English full month name to Calendar's zero-based month number, ignoring case. Any
	 * unrecognised name maps to 0, so it is read as January.
	 */
	private static int convertMonth(String month) {
		if ( month.equalsIgnoreCase("January") )
			return 0;
		if ( month.equalsIgnoreCase("February") )
			return 1;
		if ( month.equalsIgnoreCase("March") )
			return 2;
		if ( month.equalsIgnoreCase("April") )
			return 3;
		if ( month.equalsIgnoreCase("May") )
			return 4;
		if ( month.equalsIgnoreCase("June") )
			return 5;
		if ( month.equalsIgnoreCase("July") )
			return 6;
		if ( month.equalsIgnoreCase("August") )
			return 7;
		if ( month.equalsIgnoreCase("September") )
			return 8;
		if ( month.equalsIgnoreCase("October") )
			return 9;
		if ( month.equalsIgnoreCase("November") )
			return 10;
		if ( month.equalsIgnoreCase("December") )
			return 11;
		
		return 0;
	}
	
	
	/**
	 * Sets begin and end to the first and last day of one month. The month is either the current
	 * month shifted by an "M" token or a "Month yyyy" string such as "March 2024", which gives
	 * 01Mar2024 to 31Mar2024.
	 */
	private static void getMonthBounds(DateMacroVariableRepresentations dmvr) {
		
		DefaultValue v = dmvr.getValue();
		String monthToken = v.getValue();
		int month    = 0;
		int year  = 0;
		int monthIndex = 0;
		int yearIndex = 0;
		
		// A space marks the absolute "Month yyyy" form, and tokens without one are treated as
		// relative.
		if (monthToken.indexOf(" ") == -1) {
			if ( monthToken.startsWith("M") ) {
				String[] parts = monthToken.split("M");
				if (parts.length > 1 ) {
					monthIndex = new Integer(parts[1]);
					if ( parts.length > 2 ) {
				   		// For "M0M-1Y" the parts are ["", "0", "-1Y"], so the year offset is -1
				   		// and the month is unchanged.
				   		String yearIndexString = parts[2].replace("Y","");
						yearIndex = new Integer(yearIndexString);
			    	}
				}
				
				Calendar now = Calendar.getInstance();
				year = now.get(Calendar.YEAR);
				year += yearIndex;
				month = now.get(Calendar.MONTH);
				// month may leave the 0–11 range, which the lenient Calendar.set rolls into the
				// next or previous year. For example, in November 2024 "M3" gives month 13, which
				// resolves to February 2025, with bounds 01Feb2025 to 28Feb2025.
				month += monthIndex;
			} else {
				System.out.println("What to do with "+monthToken+"?");
			}
		} else {
			String[] parts = monthToken.split(" ");
			if (parts.length > 1 ) {
				String monthString = parts[0];
				month = new Integer(convertMonth(monthString));
				year = new Integer(parts[1]);
			}
		}
		Calendar firstDayOfMonth = Calendar.getInstance();
		firstDayOfMonth.set(year, month, 1);
		// The last day is read from the calendar's actual maximum, so February gives 28 or 29
		// depending on the year.
		int lastDay = firstDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar lastDayOfMonth = Calendar.getInstance();
		lastDayOfMonth.set(year, month, lastDay);
		
		String pattern = "ddMMMyyyy";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String start          = format.format(firstDayOfMonth.getTime());
		String end            = format.format(lastDayOfMonth.getTime());
		
		dmvr.setBegin(start);
		dmvr.setEnd(end);
		
	}
	
	/**
	 * Maps quarters 1 to 4 to their zero-based first months 0, 3, 6 and 9. Any other number gives
	 * 0.
	 */
	private static int getQuarterStartMonth(int quarter) {
		int beginMonthIndex = 0;
		if ( quarter == 1 )
			beginMonthIndex = 0;
		else if ( quarter == 2 )
			beginMonthIndex = 3;
		else if ( quarter == 3 )
			beginMonthIndex = 6;
		else if ( quarter == 4 )
			beginMonthIndex = 9;
		return beginMonthIndex;
	}
	/**
	 * Maps quarters 1 to 4 to their zero-based last months 2, 5, 8 and 11. Any other number gives
	 * 0.
	 */
	private static int getQuarterEndMonth(int quarter) {
		int endMonthIndex = 0;
		if ( quarter == 1 )
			endMonthIndex =  2;
		else if ( quarter == 2 )
			endMonthIndex = 5;
		else if ( quarter == 3 )
			endMonthIndex = 8;
		else if ( quarter == 4 )
			endMonthIndex = 11;
		return endMonthIndex;
	}
	
	/**
	 * Derives the quarter 1 to 4 from the current zero-based month: months 0 to 2 give 1, and so
	 * on.
	 */
	private static int getCurrentQuarter() {
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH);
		if ( month < 3 ) 
			return 1;
		else if ( month < 6) 
			return 2;
		else if ( month < 9) 
			return 3;
		else 
			return 4;
	}

	
	/**
	 * Sets begin and end to the first and last day of one quarter. The quarter is either the
	 * current quarter shifted by a "Q" token or an absolute "Qn, yyyy" string.
	 */
	private static void getQuarterBounds(DateMacroVariableRepresentations dmvr) {
		
		DefaultValue v = dmvr.getValue();
		String quarterToken = v.getValue();
		int year  = 0;

		int beginMonthIndex = 0;
		int endMonthIndex = 0;
		int quarterIndex = 0;
		int yearIndex = 0;
		
		if (quarterToken.indexOf(" ") == -1) {
			if ( quarterToken.startsWith("Q") ) {
				String[] parts = quarterToken.split("Q");
				if (parts.length > 1 ) {
					quarterIndex = new Integer(parts[1]);
					if ( parts.length > 2 ) {
				   		String yearIndexString = parts[2].replace("Y","");
						yearIndex = new Integer(yearIndexString);
			    	}
				}
				int currentQuarter = getCurrentQuarter();

				// The offset is added to the current quarter, and the year is adjusted when the
				// result passes 4 or drops below 1. In Q1 2024, "Q-1" gives 0, which becomes
				// quarter 4 of 2023 (01Oct2023 to 31Dec2023). In Q4, "Q1" gives 5, which becomes
				// quarter 1 of the next year.
				if ( quarterIndex+currentQuarter > 4 ) {
					quarterIndex = quarterIndex+currentQuarter-4;
					yearIndex += 1; 
				} else if ( quarterIndex+currentQuarter < 1 ) {
					// wrap back into the previous year
					quarterIndex = quarterIndex+currentQuarter+4;
					yearIndex -= 1;
				} else {
					quarterIndex = quarterIndex+currentQuarter;
				}
				 
				beginMonthIndex = getQuarterStartMonth(quarterIndex);	
				endMonthIndex = getQuarterEndMonth(quarterIndex);

				Calendar now = Calendar.getInstance();
				year = now.get(Calendar.YEAR);
				year += yearIndex;

			} else {
				System.out.println("What to do with "+quarterToken+"?");
			}
		} else {
			quarterIndex = 0;
			// The comma is removed before splitting, so "Q2, 2024" becomes ["Q2", "2024"] and
			// gives 01Apr2024 to 30Jun2024.
			quarterToken = quarterToken.replace(",","");
			String[] parts = quarterToken.split(" ");
			if (parts.length > 1 ) {
				String quarterString = parts[0];
				quarterString = quarterString.replace("Q","");
				quarterIndex = new Integer(quarterString);
				beginMonthIndex = getQuarterStartMonth(quarterIndex);	
				endMonthIndex = getQuarterEndMonth(quarterIndex);

				year = new Integer(parts[1]);
			}
		}
		Calendar firstDayOfQuarter = Calendar.getInstance();
		firstDayOfQuarter.set(year, beginMonthIndex, 1);	
		Calendar lastDayOfQuarter = Calendar.getInstance();
		// Day 1 of the end month is set first so that getActualMaximum reads that month's length;
		// the day is then moved to the true last day, such as 30 for June.
		lastDayOfQuarter.set(year, endMonthIndex, 1);	

		int lastDay = lastDayOfQuarter.getActualMaximum(Calendar.DAY_OF_MONTH);
		lastDayOfQuarter.set(year, endMonthIndex, lastDay);	

		String pattern = "ddMMMyyyy";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String start = format.format(firstDayOfQuarter.getTime());
		String end   = format.format(lastDayOfQuarter.getTime());
		
		dmvr.setBegin(start);
		dmvr.setEnd(end);
	}

	/**
	 * Sets begin and end to a Monday-to-Sunday week. The week is either the current week shifted
	 * by a "W" token (plus optional years) or an absolute "Wn, yyyy" string.
	 */
	private static void getWeekBounds(DateMacroVariableRepresentations dmvr) {

		DefaultValue v = dmvr.getValue();
		String weekToken = v.getValue();
		Date firstDay = null;
		Date lastDay = null;

		int week = 0;
		int weekIndex = 0;
		int yearIndex = 0;
		int year = 0;

		if (weekToken.indexOf(" ") == -1) {
			if (weekToken.startsWith("W")) {
				String[] parts = weekToken.split("W");
				if (parts.length > 1) {
					weekIndex = new Integer(parts[1]);
					if (parts.length > 2) {
						String yearIndexString = parts[2].replace("Y", "");
						yearIndex = new Integer(yearIndexString);
					}
				}
				
				// The year offset is applied first, then the calendar is moved back to this week's
				// Monday, then shifted by whole weeks. On Wednesday 15 May 2024, "W-1" gives
				// 06May2024 to 12May2024, the end being the Monday plus six days.
				Calendar targetDay = Calendar.getInstance();
				targetDay.add(Calendar.YEAR, yearIndex);
				targetDay.setFirstDayOfWeek(Calendar.MONDAY);
				targetDay.set(Calendar.DAY_OF_WEEK,targetDay.getFirstDayOfWeek());
				targetDay.add(Calendar.WEEK_OF_YEAR, weekIndex);
				firstDay = targetDay.getTime();
				targetDay.add(Calendar.DAY_OF_YEAR, 6);
				lastDay = targetDay.getTime();
			} else {
				System.out.println("What to do with " + weekToken + "?");
			}
		} else {
			// The absolute form splits on the comma and trims the year, so "W10, 2024" gives week
			// 10 and year 2024.
			String[] parts = weekToken.split(",");
			if (parts.length > 1) {
				String weekString = parts[0];
				weekString = weekString.replace("W", "");
				week = new Integer(weekString);

				String yearString = parts[1].trim();
				year = new Integer(yearString);
				
				Calendar targetDay = Calendar.getInstance();
				targetDay.setFirstDayOfWeek(Calendar.MONDAY);
				targetDay.set(Calendar.DAY_OF_WEEK, targetDay.getFirstDayOfWeek());
				targetDay.set(Calendar.YEAR, year);
				// The week number from the token is increased by one before it is set. So "W10,
				// 2024" selects the Monday of Calendar week 11 of 2024, under the default locale's
				// week-numbering rules.
				targetDay.set(Calendar.WEEK_OF_YEAR, week+1);
				firstDay = targetDay.getTime();
				targetDay.add(Calendar.DAY_OF_YEAR, 6);
				lastDay = targetDay.getTime();
			}
		}
		
		String pattern = "ddMMMyyyy";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String start = format.format(firstDay);
		String end = format.format(lastDay);
		dmvr.setBegin(start);
		dmvr.setEnd(end);
	}
	
	/**
	 * Picks the label builder by type. TIME and TIMESTAMP have their own builders, and every other
	 * type, including WEEK, MONTH, QUARTER, YEAR and unknown types, uses the date builder.
	 */
	public static String generateCalendarValueString(DefaultValue value, String dateType) {
		String val = value.getValue(); 
		if (dateType.equalsIgnoreCase("TIME")) 
			return generateTimeValueString(val);
		else if (dateType.equalsIgnoreCase("TIMESTAMP")) 
			return generateTimestampValueString(val); 
		else 
			return generateDateValueString(val);
	}

	/**
	 * Returns readable text for a TIME token, or "" when none applies; the caller then uses the
	 * raw token as the label. The exact comparisons here are case-sensitive, unlike the
	 * case-insensitive matching in getTimeBounds.
	 */
	public static String generateTimeValueString(String timeToken) {
		if (timeToken.length() == 0)
			return "";

		String timeVal = timeToken.substring(1,timeToken.length()-1);
		int val = 0;
		try {
			val = new Integer(timeVal);
		} catch (Exception e) {
		}
		
		if (timeToken.equals("t0mBH"))
			return "Beginning of current hour";
		if (timeToken.equals("t0mEH"))
			return "End of current hour";
		if (timeToken.equals("t-1mBH") || timeToken.equals("t-1HBH"))
			return "Beginning of previous hour";
		if (timeToken.equals("t1mBH"))
			return "Beginning of next hour";

		if (timeToken.equals("t0mBM") || timeToken.equals("t0mBm"))
			return "Beginning of current minute";
		if (timeToken.equals("t0mEM") || timeToken.equals("t0mEm"))
			return "End of current minute";
		if (timeToken.equals("t-1mBM") || timeToken.equals("t-1mBm"))
			return "Beginning of previous minute";
		if (timeToken.equals("t-1mEM") || timeToken.equals("t-1mEm"))
			return "End of previous minute";
		if (timeToken.equals("t1mBM") || timeToken.equals("t1mBm"))
			return "Beginning of next minute";
		
		// Generic minute and hour offsets: "t-1m" gives "1 minute ago", "t15m" gives "15 minutes
		// from now" and "t-3H" gives "3 hours ago". Other endings, and absolute "hh:mm:ss" values,
		// fall through to "".
		if ( timeToken.startsWith("t") ) {
			//tNN(m|H)
			if ( timeToken.endsWith("m") ) {
				if (val == 0)
					return "Current time";		
				if (val < 0) {
					if (val == -1)
						return "1 minute ago";		
					return Math.abs(val)+" minutes ago";		
				}
				if (val == 1)
					return "1 minute from now";		
				return val+" minutes from now";		
			} else if ( timeToken.endsWith("H") ) {
				if (val < 0) {
					if (val == -1)
						return "1 hour ago";		
					return Math.abs(val)+" hours ago";		
				}
				if (val == 1)
					return "1 hour from now";		
				return val+" hours from now";
			}
		} else if ( timeToken.startsWith("m") ) {
				//mNN
				if (val == 0)
					return "Current minute";		
				if (val < 0)
					return "Previous minute";		
				if (val > 0)
					return "Next minute";
		} else if ( timeToken.startsWith("H") ) {
			//HNN
			if (val == 0)
				return "Current hour";		
			if (val < 0)
				return "Previous hour";
			if (val > 0)
				return "Next hour";		
		} else {
			//hh:mm:ss
		}
		return "";
	}

	/**
	 * Returns readable text for a TIMESTAMP token. The fixed named tokens are tested first, in the
	 * specific spellings listed, and only then is the middle count parsed.
	 */
	public static String generateTimestampValueString(String timeToken) {
		if (timeToken.length() == 0)
			return "";
		
		if (timeToken.equals("t0mBH"))
			return "Beginning of current hour";
		if (timeToken.equals("t0mEH") || timeToken.equals("T0mEH"))
			return "End of current hour";
		if (timeToken.equals("t-1mBH") || timeToken.equals("T-1HBH"))
			return "Beginning of previous hour";
		if (timeToken.equals("t1mBH"))
			return "Beginning of next hour";

		if (timeToken.equals("t0mBM") || timeToken.equals("T0mBM") || timeToken.equals("T0mBm"))
			return "Beginning of current minute";
		if (timeToken.equals("t0mEM") || timeToken.equals("T0mEm"))
			return "End of current minute";
		if (timeToken.equals("t-1mBM"))
			return "Beginning of previous minute";
		if (timeToken.equals("t-1mEM"))
			return "End of previous minute";
		if (timeToken.equals("t1mBM") )
			return "Beginning of next minute";
		
		String timeVal = timeToken.substring(1,timeToken.length()-1);
		int val = 0;
		try {
			val = new Integer(timeVal);
		} catch (Exception e) {
		}

		// "T-30m" gives "30 minutes ago". For years only "T1Y" and "T-1Y" have text, so other year
		// offsets and absolute timestamps return "".
		if ( timeToken.startsWith("T") ) {
			//TNN(m|H|Y)
			if ( timeToken.endsWith("m") ) {
				if (val == 0)
					return "Current date and time time";		
				if (val < 0) {
					if (val == -1)
						return "1 minute ago";		
					return Math.abs(val)+" minutes ago";		
				}
				if (val == 1)
					return "1 minute from now";		
				return val+" minutes from now";		
			} else if ( timeToken.endsWith("H") ) {
				if (val < 0) {
					if (val == -1)
						return "1 hour ago";		
					return Math.abs(val)+" hours ago";		
				}
				if (val == 1)
					return "1 hour from now";		
				return val+" hours from now";
			} else if ( timeToken.endsWith("Y") ) {
				if (val == 1)
					return "Current date and time of next year";		
				if (val == -1)
					return "Current date and time of previous year";
			}
		} else if ( timeToken.startsWith("m") ) {
				//mNN
				if (val == 0)
					return "Current minute";		
				if (val < 0)
					return "Previous minute";		
				if (val > 0)
					return "Next minute";
		} else if ( timeToken.startsWith("H") ) {
			//HNN
			if (val == 0)
				return "Current hour";		
			if (val < 0)
				return "Previous hour";
			if (val > 0)
				return "Next hour";		
		} else {
			//yyyy-mm-ddThh:mm:ss
		}
		return "";
	}
	
	/**
	 * Builds date-style labels. A token containing a space after its first character, such as
	 * "March 2024" or "Q2, 2024", gets no text. The first character chooses the unit, and
	 * splitting on that letter gives two parts for a simple offset or three for a compound one.
	 */
	public static String generateDateValueString(String val) { 
		
		if ( val.indexOf(" ") > 0  ) {
			return "";
		} else {
			if ( val.charAt(0) == 'M' ) {
				//MNN or MNNY or MNNYY
				String[] valParts = val.split("M");
				if ( valParts.length == 2 ) {
					String part = valParts[1];
					if ( part.equals("0") ) {
						return "Current month";
					} else if ( part.equals("1") ) {
						return "Next month";
					} else if ( part.equals("-1") ) {
						return "Previous month";						
					} else {
						return part+" months from now";
					}
				} else if ( valParts.length == 3 ) {
					String part = valParts[2];
					if ( part.equalsIgnoreCase("-1Y") ) {
						return "Current month of last year";
					} else if ( part.equalsIgnoreCase("1Y") ) {
						return "Current month of next year";
					}
				}
			} else if ( val.charAt(0) == 'D' ) {
				//DNN or DNNY or DNNM
				String[] valParts = val.split("D");
				// A single day offset: "D-7" gives "7 days ago" and "D3" gives "3 days from now".
				if ( valParts.length == 2 ) {
					String part = valParts[1];
					if ( part.equals("0") ) {
						return "Today";
					} else if ( part.equals("1") ) {
						return "Tomorrow";
					} else if ( part.equals("-1") ) {
						return "Yesterday";						
					} else if ( part.charAt(0) == '-' ) {
						return part.substring(1)+" days ago";
					} else {
						return part+" days from now";
					}
				} else if ( valParts.length == 3 ) {
					String part = valParts[2];
					if ( part.equalsIgnoreCase("-1Y") ) {
						return "Current day of last year";
					} else if ( part.equalsIgnoreCase("1Y") ) {
						return "Current day of next year";
					} else if ( part.equalsIgnoreCase("-1M") ) {
						return "Current day of last month";
					} else if ( part.equalsIgnoreCase("1M") ) {
						return "Current day of next month";
					} else if ( part.equalsIgnoreCase("BY") ) {
						return "Beginning of current year";
					}
				}
			} else if ( val.charAt(0) == 'W' ) {
				//WNN or WNNY
				String[] valParts = val.split("W");
				if ( valParts.length == 2 ) {
					String part = valParts[1];
					if ( part.equals("0") ) {
						return "Current week";
					} else if ( part.equals("1") ) {
						return "Next week";
					} else if ( part.equals("-1") ) {
						return "Previous week";						
					} else if ( part.charAt(0) == '-' ) {
						return part.substring(1)+" weeks ago";
					} else {
						return part+" weeks from now";
					}
				}
			} else if ( val.charAt(0) == 'Y' ) {
				//YNN
				String[] valParts = val.split("Y");
				if ( valParts.length == 2 ) {
					String part = valParts[1];
					if ( part.equals("0") ) {
						return "Current year";
					} else if ( part.equals("1") ) {
						return "Next year";
					} else if ( part.equals("-1") ) {
						return "Previous year";						
					} else if ( part.charAt(0) == '-' ) {
						return part.substring(1)+" years ago";
					} else {
						return part+" years from now";
					}
				}
			} else if ( val.charAt(0) == 'Q' ) {
				//QNN or QNNY
				String[] valParts = val.split("Q");
				// Quarter offsets follow the same pattern: "Q-2" gives "2 quarters ago". Tokens
				// that start with a digit, such as "2024-03-05", match no branch and return "".
				if ( valParts.length == 2 ) {
					String part = valParts[1];
					if ( part.equals("0") ) {
						return "Current quarter";
					} else if ( part.equals("1") ) {
						return "Next quarter";
					} else if ( part.equals("-1") ) {
						return "Previous quarter";						
					} else if ( part.charAt(0) == '-' ) {
						return part.substring(1)+" quarters ago";
					} else {
						return part+" quarters from now";
					}
				} else if ( valParts.length == 3 ) {
					String part = valParts[2];
					if ( part.equalsIgnoreCase("-1Y") ) {
						return "Current quarter of last year";
					} else if ( part.equalsIgnoreCase("1Y") ) {
						return "Current quarter of next year";
					}
				}
			}
		}
		return "";
	}
}
