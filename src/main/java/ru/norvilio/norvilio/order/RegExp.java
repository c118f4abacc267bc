/*
 * Holds static text checks used by the order screens: a filter that flags unwanted words and a
 * check on the format of a phone number. Each method builds a regular expression and returns
 * whether the input matches it.
 */
package ru.norvilio.norvilio.order;

import java.util.regex.Pattern;

public class RegExp {
    //проверка текста на нецензурные слова
    public static Boolean checkText(String text) {
        String strmat = "\\w{0,5}[хx]([хx\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[уy]([уy\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[ёiлeеюийя]\\w{0,7}|"+
            "\\w{0,6}[пp]([пp\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[iие]([iие\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[3зс]([3зс\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[дd]\\w{0,10}|"+
            "[сcs][уy]([уy\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[4чkк]\\w{1,3}|"+
            "\\w{0,4}[bб]([bб\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[lл]([lл\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[yя]\\w{0,10}|"+
            "\\w{0,8}[её][bб][лске@eыиаa][наи@йвл]\\w{0,8}|"+
            "\\w{0,4}[еe]([еe\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[бb]([бb\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[uу]([uу\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[н4ч]\\w{0,4}|"+
            "\\w{0,4}[еeё]([еeё\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[бb]([бb\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[нn]([нn\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[уy]\\w{0,4}|"+
            "\\w{0,4}[еe]([еe\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[бb]([бb\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[оoаa@]([оoаa@\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[тnнt]\\w{0,4}|"+
            "\\w{0,10}[ё]([ё\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[б]\\w{0,6}|"+
            "\\w{0,4}[pп]([pп\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[иeеi]([иeеi\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[дd]([дd\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[oоаa@еeиi]([oоаa@еeиi\\s\\!@#\\$%\\^&*+\\-\\|\\/]{0,6})[рr]\\w{0,12}|"+
            "\\w{0,6}[cсs][уu][kк][aа]";
        Pattern stringPattern = Pattern.compile(strmat);
        // find() looks for an alternative anywhere in the text. The pattern is compiled again on
        // every call.
        if (!stringPattern.matcher(text).find()) {
            return false;
        } else return true;
    }

    public static Boolean checkNum(String text) {
        // matches() needs the whole string to be exactly ten digits, hyphens or spaces:
        // "9001234567" and "900-123-45" pass, "+79001234567" fails.
        String strmat = "^?[\\d\\- ]{10}$";
        Pattern stringPattern = Pattern.compile(strmat);
        if (!stringPattern.matcher(text).matches()) {
            return false;
        } else return true;
    }

}
