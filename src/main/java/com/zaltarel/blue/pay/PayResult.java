/*
 * Pulls two fields out of a raw result string with regular expressions at construction; a field
 * that is missing, or a null string, leaves that field null.
 */
package com.zaltarel.blue.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer "resultStatus={9000};memo={...};result={...}" taken apart.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Lazy match up to the first closing brace: "resultStatus={6001};memo={}" gives 6001.
        resultStatus = find(rawResult, "resultStatus=\\{(.*?)\\}");
        // Greedy match up to the last closing brace in the string, so braces inside result are
        // kept; "result=" must start the string or follow a semicolon.
        result = find(rawResult, "(?:^|;)result=\\{(.*)\\}");
    }

    private static String find(String raw, String regex) {
        Matcher m = Pattern.compile(regex).matcher(raw == null ? "" : raw);
        return m.find() ? m.group(1) : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
