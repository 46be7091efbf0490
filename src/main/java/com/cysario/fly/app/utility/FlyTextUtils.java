/*
 * Static text helpers used across the app: null and empty checks, user-facing error strings tagged
 * with network and internal codes, a hand-built flat JSON object writer, name joining, number and
 * duration formatting, span helpers for TextView text, checksum validators for card numbers and
 * Taiwanese ID and business numbers, and a bank-name lookup from a JSON asset. The class keeps no
 * state. A few methods chain together: getErrorMessage feeds withNetworkCode, joinName relies on
 * isChinese, toQuotedString delegates to joinWithDelimiter, and findBankName reads its data
 * through readAssetText.
 */
package com.cysario.fly.app.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.widget.NoUnderLineSpan;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldebex.e7plife.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FlyTextUtils {

    public static boolean isNullOrEmpty(String text) {
        return (text == null) || (text.isEmpty());
    }
    
    public static boolean isListEmpty(List<?> list) {
    	return list == null || list.size() == 0;
    }

    /**
     * Appends a "#NC:" tag after a newline, for example "Fail", 404, 3 gives "Fail\n#NC:N404C3". A
     * network code of 200 or null is left out, so "Fail", 200, 3 gives "Fail\n#NC:C3". With
     * nothing to tag, a non-empty message is returned followed by a bare newline.
     */
    public static String withNetworkCode(String message, Integer networkCode, Integer wherCode) {
        String newMessage = "";
        if (isNullOrEmpty(message) == false) {
            newMessage = message + "\n";
        }
        if (networkCode != null && networkCode != 200 && wherCode != null) {
        	newMessage += "#NC:N" + networkCode + "C" + wherCode;
        } else if (networkCode != null && networkCode != 200) {
        	newMessage += "#NC:N" + networkCode;
        }else if (wherCode != null) {
        	newMessage += "#NC:C" + wherCode;
        }
        return newMessage;
    }

    /**
     * A null or -1 network code replaces the message with the connect-error resource text. A -1 is
     * still tagged, since it differs from 200, which yields "...#NC:N-1".
     */
    public static String getErrorMessage(Context context, String message, Integer networkCode, Integer wherCode) {
        String errorMessage = message;
        if ((networkCode == null) || (networkCode == -1)) {
            errorMessage = context.getResources().getString(R.string.error_network_connect);
        }
        errorMessage = withNetworkCode(errorMessage, networkCode, wherCode);
        return errorMessage;
    }

    /**
     * The argument is an int, so the fractional part of the pattern never shows: 1234567 gives
     * "1,234,567".
     */
    public static String formatNumber(int num) {
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        return formatter.format(num);
    }

    /**
     * Builds a flat JSON object by hand, with keys in HashMap iteration order. The count/size
     * check keeps a comma off the last pair.
     */
    public static String toJsonString(HashMap<String, String> values) {
        if (values.size() == 0)
            return "{}";

        String key = "";
        String value = "";
        StringBuilder jsonStringBuilder = new StringBuilder();
        int size = values.size(), count = 1;

        jsonStringBuilder.append("{");
        for (Map.Entry<String, String> entry : values.entrySet()) {
            key = entry.getKey();
            jsonStringBuilder.append("\"");
            jsonStringBuilder.append(key);
            jsonStringBuilder.append("\":");
            value = entry.getValue();

            if (value != null) {
                // Plain numbers such as "12" or "0.5", and values wrapped in braces, are emitted
                // raw. A zero-led run such as "0123" stays quoted so leading zeros survive, while
                // a lone "0" is still raw. Any other value has backslashes and quotes escaped.
                if (!value.matches("0[0-9]+") && (value.matches("[0-9]+([.][0-9]+)?") || value.matches("[{].+?[}]"))) {
                    jsonStringBuilder.append(entry.getValue());
                } else {
                    jsonStringBuilder.append("\"");
                    jsonStringBuilder.append(value.replace("\\", "\\\\").replace("\"", "\\\""));
                    jsonStringBuilder.append("\"");
                }
            } else {
                jsonStringBuilder.append("null");
            }

            if (count != size)
                jsonStringBuilder.append(",");

            count++;
        }
        jsonStringBuilder.append("}");
        return jsonStringBuilder.toString();
    }

    /**
     * Returns defaultValue for a null list or an index past the end. A stored null is replaced by
     * the default only when filterOutNull is set.
     */
    public static <T> T getItemOrDefault(List<T> inputArray, int index, boolean filterOutNull, T defaultValue) {
        if ((inputArray == null) || (inputArray.size() <= index)) {
            return defaultValue;
        }
        T value = inputArray.get(index);
        if (filterOutNull == true && value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public static boolean isUuid(String input) {
        String pattern = "([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12}";
        return ((input==null)?false:input.matches(pattern));
    }

    /**
     * If both parts are null or empty, the result is noName. If only one is null, the result is
     * the other part unjoined.
     */
    public static String joinName(String firstpart, String lastpart, String noName) {
        String result = "";
        if (isNullOrEmpty(firstpart) && isNullOrEmpty(lastpart)) {
            return noName;
        } else if (firstpart == null) {
            return lastpart;
        } else if (lastpart == null) {
            return firstpart;
        }

        // Two all-Chinese parts are joined surname-first with no space, so first "明" and last "王"
        // give "王明". Otherwise the parts are joined first, space, last.
        if (isChinese(firstpart) && isChinese(lastpart)) {
            result = lastpart + firstpart;
        } else {
            result = firstpart + " " + lastpart;
        }

        return result;
    }

    public static String getResourceString(int resId) {
        String text = FlyApp.getInstance().getString(resId);
        if (text == null) {
            text = "";
        }
        return text;
    }
    
    public static String getExpiredText(){
    	return "已到期";
    }

    /**
     * Only the first occurrence is underlined. A missing substring leaves the text without spans.
     */
    public static Spannable underlineText(String source, String stringToUnderline) {
        Spannable result = new SpannableString(source);
        if ( source != null && source.length() != 0 &&
            stringToUnderline != null && stringToUnderline.length() != 0) {

            int start = source.indexOf(stringToUnderline);
            int end   = start + stringToUnderline.length();

            if ( start >= 0 && end >= 0) {
                UnderlineSpan span = new UnderlineSpan();
                result.setSpan(span, start , end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    public static Spannable highlightText(String source, String stringToHighlight, int color) {
        Spannable result = new SpannableString(source);
        if ( source != null && source.length() != 0 &&
            stringToHighlight != null && stringToHighlight.length() != 0) {

            int start = source.indexOf(stringToHighlight);
            int end   = start + stringToHighlight.length();

            if ( start >= 0 && end >= 0) {
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                // EXCLUSIVE_INCLUSIVE lets text later inserted right after the match take the
                // colour too.
                result.setSpan(span, start , end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return result;
    }

    /**
     * Hours wrap at 24 in both branches, because whole days go to the day part. Below a day,
     * 3661000 ms gives "1時1分1秒".
     */
    public static String formatDuration(long duration) {
        String result;
        if (duration >= (86400 * 1000)) {
            // 90061000 ms gives "1天1時1分1秒"; the day part appears from exactly one day up.
            result = (duration / (86400 * 1000)) + "天" + (duration / (3600 * 1000) % 24) + "時" + (duration / (60 * 1000) % 60) + "分"
                    + (duration / 1000 % 60) + "秒";
        } else {
            result = (duration / (3600 * 1000) % 24) + "時" + (duration / (60 * 1000) % 60) + "分" + (duration / 1000 % 60) + "秒";
        }
        return result;
    }

    /**
     * Hours are dropped, and each field is zero-padded to two digits: 3725000 ms (1 h 2 min 5 s)
     * gives "02:05".
     */
    public static String formatMinutesSeconds(long duration) {
        String result = "";
        long minute = duration / (60 * 1000) % 60;
        long second = duration / 1000 % 60;
        result = (minute > 9 ? "" : "0") + minute + ":" + (second > 9 ? "" : "0") + second;
        return result;
    }

    /**
     * Every character must lie in U+4E00 to U+9FA5, so an empty string or mixed text returns
     * false.
     */
    public static boolean isChinese(String name) {
        if(name == null) {
            return false;
        }
        return name.matches("^[\u4E00-\u9FA5]+$");
    }

    /**
     * Maps full-width ASCII variants U+FF01 to U+FF5E down by 0xFEE0 onto U+0021 to U+007E, so 'Ａ'
     * becomes 'A'. It also turns the ideographic space U+3000 into a plain space.
     */
    public static String toHalfWidth(String text) {
        String result = text;
        for (char c : result.toCharArray()) {
            result = result.replaceAll("\u3000", " ");
            if (c >= 0xFF01 && c <= 0xFF5E) {
                result = result.replace(c, (char) (c - 0xFEE0));
            }
        }
        return result;
    }

    public static boolean isPhoneNumber(String number) {
        if(number == null) {
            return false;
        }

        // In the class "[ +-.]", "+-." is a range from '+' to '.', so spaces, plus signs, commas,
        // hyphens and dots are all stripped. "+886 912-345-678" becomes "886912345678" and passes
        // the second pattern.
        String resultNumber = number.replaceAll("[ +-.]+", "");

        if (resultNumber.length() == 0) {
            return false;
        } else if (resultNumber.matches("^09[0-9]{8}$")) {
            return true;
        } else if (resultNumber.matches("8869[0-9]{8}")) {
            return true;
        } else
            return false;
    }

    /**
     * Unlike isPhoneNumber, only the local ten-digit "09" form is accepted, not the "8869" prefix.
     */
    public static boolean isMobileNumber(String number) {
        if( number == null ) {
            return false;
        }
        String resultNumber = number.replaceAll("[ +-.]+", "");
        if (resultNumber.matches("^09[0-9]{8}$")) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean isValidCreditCard(String creditCardNo) {
        if( creditCardNo == null ) {
            return false;
        }
        try {
            // These fixed card numbers are always accepted
            if( creditCardNo.equals("8888880000000006") ) {
                return true;
            }
            if( creditCardNo.equals("8888880000000001") ) {
                return true;
            }
            if (creditCardNo.matches("[0-9]{16}") == false) {
                return false;
            }

            // Luhn check: starting from the rightmost digit, every other digit is doubled and its
            // two digits summed. "4111111111111111" totals 8 + 14 + 8 = 30, so it passes.
            boolean isTurn = true;
            int total=0;
            for(int i=creditCardNo.length()-1;i >= 0;i--){
                int digit = Integer.parseInt(creditCardNo.substring(i,i+1));
                if(isTurn==true){
                    total+=digit;
                }else{
                    int doubled = digit * 2;
                    total+=(doubled/10)+(doubled%10);
                }
                isTurn = !isTurn;
            }

            if(total%10==0){
                return true;
            }else{
                return false;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
            return false;
        }
    }

    public static boolean isValidTaiwanId(String id) {
        try {
            String regularExpression = "[ABCDEFGHJKLMNPQRSTUVXYWZIO][12][0-9]{8}";
            if(!id.matches(regularExpression)) {
                return false;
            }

            String chars = "ABCDEFGHJKLMNPQRSTUVXYWZIO";
            // The letter's position in this ordering, plus 10, replaces the letter with two digits
            // (10 to 35), giving eleven digits for the weights. "A123456789" becomes "10123456789"
            // and sums to 130, so it is valid.
            int area = chars.indexOf(id.substring(0, 1));
            if(area == -1) {
                return false;
            }
            id = (area + 10) + id.substring(1);

            int total = 0;
            int[] checkNumber = new int[] { 1, 9, 8, 7, 6, 5, 4, 3, 2, 1, 1};
            String x;
            for(int i = 0; i < 11; i++) {
                x = id.substring(i, i + 1);
                total = total + Character.getNumericValue(x.charAt(0)) * checkNumber[i];
            }

            if(total % 10 == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
            return false;
        }
    }

    public static boolean isValidBusinessId(String businessID) {
        try {
            String reg = "[0-9]{8}";
            if(businessID.matches(reg) == false)
                return false;

            int[] A = new int[] { 1, 2, 1, 2, 1, 2, 4, 1};
            int B = 1;
            int C = 0;
            int x;
            for(int i = 0; i < 8; i++){
                x = Integer.parseInt(businessID.substring(i, i+1)) * A[i];
                // Each product adds up its own digits; 7 at weight 4 gives 28, then 10, which
                // counts as 0 or 1. "04595257" totals 40 and passes.
                B = x / 10 + x % 10;
                if(B == 10) B = 0;
                C = C + B;
            }
            x = C % 10;

            // Index 6 carries weight 4. When that digit is 7, its product's digit sum of 10 may
            // count as 1 instead of 0, so C+1 is also checked.
            if(x == 0 || (businessID.charAt(6) == '7' && (C + 1) % 10 == 0)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
            return false;
        }
    }

    /**
     * Each element is wrapped in quot and separated by delimiter, with no trailing delimiter.
     * Elements are not escaped, and a null prefix or suffix is skipped.
     */
    public static String joinWithDelimiter(String delimiter,
                                           Collection<?> collection,
                                           String prefix,
                                           String suffix,
                                           String quot) {
        StringBuilder buff = new StringBuilder();
        Iterator<?> iter = collection.iterator();

        if(prefix != null) {
            buff.append(prefix);
        }
        while (iter.hasNext()) {
            buff.append(quot);
            buff.append(iter.next());
            buff.append(quot);
            if (!iter.hasNext()) {
                break;
            }
            buff.append(delimiter);
        }
        if(suffix != null) {
            buff.append(suffix);
        }
        return buff.toString();
    }

    /**
     * Gives JavaScript-style arrays: ["a", "b"] becomes "['a','b']". A null collection gives "".
     */
    public static <T> String toQuotedString(Collection<T> collection) {
        if(collection == null) {
            return "";
        }
        return joinWithDelimiter(",", collection, "[", "]", "'");
    }

    /**
     * Copies the text into a new SpannableString. Each URLSpan is then swapped for a
     * NoUnderLineSpan with the same URL and range, and the result is set back on the view.
     */
    public static void removeUnderlines(TextView view) {
        Spannable s = new SpannableString(view.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new NoUnderLineSpan(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        view.setText(s);
    }

    /**
     * Lines are concatenated without separators. An IOException is logged, and whatever was read
     * so far, possibly "", is returned.
     */
    public static String readAssetText(String fname) {
    	AssetManager am = FlyApp.getInstance().getAssets(); 
		InputStreamReader isr = null;
		BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
 
		try {
			isr = new InputStreamReader(am.open(fname));
			reader = new BufferedReader(isr);
	        String buffer = "";
	        while ((buffer = reader.readLine()) != null) {
	            sb.append(buffer);
	        }			
		} catch (IOException e) {
			LogUtils.logException(e);
		}		
		
		try {
			if( reader != null ) {
				reader.close();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		try {
			if( isr != null ) {
				isr.close();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		
		return sb.toString();
    }
    
	/**
	 * Expects the asset to be a JSON array of objects, each with a "name" string and a "code"
	 * array. The first object listing bankcode wins. The file is read and parsed on every call,
	 * and "" is returned when nothing matches or parsing fails.
	 */
	public static String findBankName(String bankcode) {
    	String bankname = "";
        JsonArray jsonarray = new JsonArray();
    	JsonParser parser = new JsonParser();
    	try {
    		String json = readAssetText("BankCredit.txt");
    		if( json.isEmpty() ) {
    			return bankname;
    		}    		
            JsonElement objects = parser.parse(json);
            jsonarray = objects.getAsJsonArray();
            
            for( int pos=0;pos<jsonarray.size();pos++) {            
            	JsonObject jobject = (jsonarray.get(pos)).getAsJsonObject();
            	
            	String tmpname = (jobject.get("name")).getAsString();
                JsonArray codearray = jobject.getAsJsonArray("code");
                for(JsonElement code:codearray) {
                	String tmpcode = code.getAsString();
                	if( tmpcode.equals(bankcode) == true ) {
                		return tmpname;
                	}                	
                }
            }         
    	}catch (Exception e) {    		
    		LogUtils.logException(e);
    	}
        return bankname;
    }
}
