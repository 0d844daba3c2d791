/*
 * Builds user-facing text from Android string resources and provides general string, number and
 * validation helpers. Plain lookups read the string through the application's Resources and pass
 * it to HtmlUtil.convertMetaHtml. The template variants pass it to formatTemplate instead, which
 * replaces {0}, {1}, ... with the given arguments and named keys such as {network.name} with
 * values from the current Community and, when present, the current User, then applies the same
 * HTML conversion. buildTermsText assembles a terms sentence whose two link phrases are clickable.
 * The other helpers are stateless and share only the string constants.
 */
package com.syrino.android.models.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.util.PatternsCompat;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.SiloData;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.AppUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

//Note, use lang StringUtils for blank checks
public class StringUtil
{
    public static final String EMPTY = "";
    /**
     * The literal four-letter text that toStringOrNullText returns for a null object, not a null
     * reference.
     */
    public static final String NULL = "null";
    public static final String SPACE = " ";
    public static final String COMMA = ",";
    public static final String DASH = "-";
    public static final String PLUS = "+";
    public static final String SLASH = "/";
    public static final String DOT = ".";
    public static final String AT_SYMBOL = "@";
    public static final String AMPERSAND = "&";
    public static final String CIRCLE_BULLET = "\u2022";
    public static final String QUOTE = "\"";
    public static final String NEW_LINE = "\n";
    public static final String COLON = ":";

    /**
     * isValidEmailAddress does not consult this limit; it checks only the pattern.
     */
    public static final int MAX_EMAIL_LENGTH = 254;

    /**
     * Converts the HTML meta markup of the resource text; unlike getStringTemplate, no
     * placeholders are replaced.
     */
    public static String getString(int resId)
    {
        String string = MBApplication.getResource().getString(resId);
        return HtmlUtil.convertMetaHtml(string);
    }

    /**
     * formatTemplate also performs the HTML conversion, so it is not applied a second time here.
     */
    public static String getStringTemplate(int resId, Object... args)
    {
        String string = MBApplication.getResource().getString(resId);
        return formatTemplate(string, args);
    }

    /**
     * No format arguments are passed, so the quantity only selects the plural form and is not
     * inserted into the text.
     */
    public static String getPlural(int resId, int quantity)
    {
        String plural = MBApplication.getResource().getQuantityString(resId, quantity);
        return HtmlUtil.convertMetaHtml(plural);
    }

    /**
     * Selects the plural form by quantity, then fills {0}, {1}, ... from args, so a count that
     * should appear in the text must also be passed as an argument.
     */
    public static String getPluralTemplate(int resId, int quantity, Object... args)
    {
        String plural = MBApplication.getResource().getQuantityString(resId, quantity);
        return formatTemplate(plural, args);
    }

    //--------------------------------------------------------------------------------------------
    // Silo Name Manipulation
    //--------------------------------------------------------------------------------------------

    public enum SiloPart
    {
        SINGULAR,
        PLURAL,
        INDEFINITE,
        POSSESSIVE
    }

    /**
     * Each part maps to one SiloData field, and POSSESSIVE maps to the possessive plural form. The
     * trailing empty string is reached only for a value outside the four cases, and a null
     * siloPart throws from the switch.
     */
    public static String getSiloPart(SiloData silo, SiloPart siloPart)
    {
        switch (siloPart)
        {
            case SINGULAR:
                return silo.name;
            case PLURAL:
                return silo.pluralName;
            case INDEFINITE:
                return silo.indefiniteArticleName;
            case POSSESSIVE:
                return silo.possessivePluralName;
        }
        return "";
    }

    //--------------------------------------------------------------------------------------------
    // General String Manipulation
    //--------------------------------------------------------------------------------------------

    public static String[] splitQuoteSensitive(String string)
    {
        List<String> matchList = new ArrayList<>();
        // A token is either a run that starts with a non-quote character and continues to
        // whitespace, or a quoted span matched lazily to the next quote; trailing whitespace is
        // consumed after each token. Example: a "b c" d yields [a, b c, d].
        Matcher regex = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(string);

        while (regex.find())
        {
            String match = regex.group(1);
            // Strips every double quote in the token, including one in the middle of an unquoted
            // token, so a"b becomes ab.
            matchList.add(match.replace("\"", ""));
        }

        return matchList.toArray(new String[matchList.size()]);
    }

    /**
     * \p{C} covers control, format, private-use and unassigned characters, so tabs and line breaks
     * are removed too. U+FFFC is not in that category, so it is removed separately, and trim runs
     * last to drop edge spaces.
     */
    public static String removeJunk(String string)
    {
        //remove control groups (e.g. tab) and gibberish ascii chars, the object placeholder char
        return string.replaceAll("\\p{C}", "").replace("\uFFFC", "").trim();
    }

    /**
     * One HTML break from HtmlUtil.getBreaks(1) and each newline first become a space, so the
     * regex can then collapse any run of two or more whitespace characters: a\n\nb becomes "a  b"
     * and then "a b". Edge whitespace is shortened but not trimmed.
     */
    public static String minifySpaces(String string)
    {
        String br = HtmlUtil.getBreaks(1);
        string = string.replace(br, SPACE);
        string = string.replace(NEW_LINE, SPACE);

        //replace 2 or more whitespace chars with one space
        string = string.replaceAll("[\\s]{2,}", SPACE);
        return string;
    }

    public static String removeNewlines(String string)
    {
        return replaceNewlines(string, "");
    }

    /**
     * Blank input, including null, gives an empty string rather than the input. The alternation
     * tries \r\n first, so a CRLF pair is replaced once, while a lone \r is left in place.
     */
    public static String replaceNewlines(String string, String replacement)
    {
        if (StringUtils.isBlank(string))
        {
            return "";
        }

        return string.replaceAll("(\r\n|\n)", replacement);
    }

    /**
     * Values below 1000, including every negative value, are returned as plain digits. Otherwise
     * exp counts whole thousands groups: for 1,500,000, log(1.5e6)/log(1000) ≈ 2.06 gives exp 2,
     * symbol M, and 1.5e6/1e6 = 1.5, so the result is 1.5M. An int stays below 1000^4, so exp
     * never exceeds 3.
     */
    public static String minifyNumber(int number)
    {
        if (number < 1000)
        {
            return number + "";
        }

        String[] SI_SYMBOLS = {"K", "M", "B"};
        int unit = 1000;

        int exp = (int) (Math.log(number) / Math.log(unit));
        String pre = SI_SYMBOLS[exp - 1];
        // The "#.#" format keeps at most one decimal and drops a trailing zero, so 2000 gives 2K
        // and 1234 gives 1.2K; the decimal separator follows the default locale.
        return String.format("%s%c", new DecimalFormat("#.#").format(number / Math.pow(unit, exp)), pre.charAt(0));
    }

    /**
     * Caps the displayed value with no suffix, e.g. 150 with limit 99 gives "99".
     */
    public static String limitNumber(int number, int limit)
    {
        if (number > limit)
            return String.valueOf(limit);
        else
            return String.valueOf(number);
    }

    //Unlike the built-in String.valueOf(), this operates on the string value of null (e.g. 'null')
    public static String toStringOrNullText(Object object)
    {
        if (object == null) return NULL;
        return object.toString();
    }

    public static String addNewlines(String... strings)
    {
        return combineStrings(NEW_LINE, strings);
    }

    /**
     * Each string is preceded by the delimiter and the first delimiter is cut off afterwards:
     * ("-", "a", "b") builds "-a-b" and then "a-b". A null delimiter joins with nothing, a null
     * element appears as "null", and no strings give an empty result.
     */
    public static String combineStrings(String delimiter, String... strings)
    {
        StringBuilder builder = new StringBuilder();

        if (delimiter == null) delimiter = EMPTY;

        for (String s : strings)
        {
            builder.append(delimiter);
            builder.append(s);
        }

        if (builder.length() > 0)
            builder.delete(0, delimiter.length());

        return builder.toString();
    }

    /**
     * The whole string is lowercased before the first character is capitalised, so hELLO wORLD
     * becomes Hello world. Blank or null input gives EMPTY, and a leading space stays first, so
     * the first letter stays lowercase.
     */
    public static String capFirstLetter(String s)
    {
        if (StringUtils.isBlank(s)) return EMPTY;

        char first;
        StringBuilder sb;
        sb = new StringBuilder(s.toLowerCase());
        first = sb.charAt(0);
        sb.setCharAt(0, Character.toUpperCase(first));
        return sb.toString();
    }

    /**
     * Keeps length - 3 characters and appends three dots, so a shortened result is exactly length
     * long: abcdefgh with 6 gives abc....
     */
    public static String truncateTextWithEllipsis(String text, int length)
    {
        return (text.length() > length) ? text.substring(0, length - 3) + "..." : text;
    }

    /**
     * Builds one map from key to value: positional keys "0", "1", ... from args, then named keys
     * from the community, the silo names of enabled features and the user's location. Each
     * non-null value replaces every {key} in the template, while keys with a null value, or keys
     * never added, remain as literal text. Example: "Hi {0} on {network.name}" with args ("x") in
     * a community named Club gives "Hi x on Club". Replacement follows HashMap iteration order,
     * which is unspecified.
     */
    public static String formatTemplate(String stringTemplate, Object... args)
    {
        Map<String, Object> templateArgs = new HashMap<>();
        if (args != null)
        {
            for (int i = 0; i < args.length; i++)
            {
                templateArgs.put(Integer.toString(i), args[i]);
            }
        }

        // The community is dereferenced directly, so a current community must exist before any
        // template is formatted, even one that uses only positional keys.
        Community network = Community.current();

        // general
        templateArgs.put("app.help_link", AppConfigHelper.getHelpPageLink());
        templateArgs.put("app.sub_help_link", AppConfigHelper.getSubscriptionHelpPageLink());

        //network
        templateArgs.put("network.name", network.getName());
        templateArgs.put("network.link", network.getCommunityLink());
        templateArgs.put("network.purpose", network.getPurpose());
        if (network.isSSO())
        {
            templateArgs.put("network.sso_name", network.getSSOName());
        }

        //segment
        if (network.isFeatureEnabled(111))
        {
            // Silo keys are only added when the community reports the matching feature as enabled;
            // otherwise placeholders like {segment.silo_name} stay unreplaced in the output.
            templateArgs.put("segment.silo_name", network.getSegmentSiloName());
        }

        //circle
        if (network.isFeatureEnabled(120))
        {
            templateArgs.put("circle.silo_name", network.getCircleSiloName());
            templateArgs.put("circle.silo_plural", network.getCircleSiloPluralName());
            templateArgs.put("circle.silo_indefinite", network.getCircleSiloIndefiniteArticleName());
            templateArgs.put("circle.silo_possessive", network.getCirclePossessivePluralName());
        }

        //course
        if (network.isFeatureEnabled(121))
        {
            templateArgs.put("course.silo_name", network.getCourseSiloName());
            templateArgs.put("course.silo_plural", network.getCourseSiloPluralName());
            templateArgs.put("course.silo_indefinite", network.getCourseSiloIndefiniteArticleName());
            templateArgs.put("course.silo_possessive", network.getCoursePossessivePluralName());
        }

        //user data
        if (User.hasCurrent() && User.current()
                                     .hasLocation())
        {
            // hasCurrent is tested before current() is used, and the key is added only when that
            // user has a location.
            templateArgs.put("user.location", User.current()
                                                  .getLocation());
        }

        // A raw Map.Entry gives the key and value as Object, so each value is turned into text
        // with toString.
        for (Map.Entry entry : templateArgs.entrySet())
        {
            if (entry.getValue() != null)
            {
                stringTemplate = stringTemplate.replace(String.format("{%s}", entry.getKey()), entry.getValue()
                                                                                                    .toString());
            }
        }

        // The HTML conversion runs after substitution, so markup inside argument values is
        // converted as well.
        return HtmlUtil.convertMetaHtml(stringTemplate);
    }

    //--------------------------------------------------------------------------------------------
    // Clickable Text
    //--------------------------------------------------------------------------------------------

    public static CharSequence buildTermsText(@ColorInt final int color, final boolean hasCheckBox,
                                              final boolean hasPrivacyPolicy)
    {
        // Each span offset is taken from the builder length just before its phrase is appended, so
        // the clickable ranges cover exactly the Terms and Privacy Policy phrases even when the
        // surrounding resource text changes length.
        SpannableStringBuilder termsText = new SpannableStringBuilder();

        termsText.append(getString(R.string.terms_description_1_us)).append(" ");

        //Terms of Use
        final int touStart = termsText.length();
        final CharSequence terms = getString(R.string.terms);
        final int touEnd = touStart + terms.length();
        termsText.append(terms);

        //Privacy Policy
        termsText.append(" ").append(getString(R.string.terms_description_2)).append(" ");
        final int ppStart = termsText.length();
        final CharSequence privacyPolicy = getString(R.string.privacy_policy);
        final int ppEnd = ppStart + privacyPolicy.length();
        termsText.append(privacyPolicy);

        //Only with a checkbox, continue the sentence with the host or member description
        if (hasCheckBox)
        {
            // hasPrivacyPolicy selects only the closing host or member wording; both links are
            // added either way.
            int extraDescriptionResourceId = hasPrivacyPolicy ?
                    R.string.terms_description_3_host : R.string.terms_description_3_member;

            termsText.append(getString(extraDescriptionResourceId));
        }

        // Opens the configured link in a browser and draws the phrase in the given colour without
        // an underline. SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the start joins the link,
        // but text inserted at the end does not.
        termsText.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                AppUtil.launchBrowser(AppConfigHelper.getTermsOfUseLink());
            }

            @Override
            public void updateDrawState(TextPaint textPaintState)
            {
                super.updateDrawState(textPaintState);
                textPaintState.setColor(color);
                textPaintState.setUnderlineText(false);
            }
        }, touStart, touEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        termsText.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                AppUtil.launchBrowser(AppConfigHelper.getPrivacyPolicyLink());
            }

            @Override
            public void updateDrawState(TextPaint textPaintState)
            {
                super.updateDrawState(textPaintState);
                textPaintState.setColor(color);
                textPaintState.setUnderlineText(false);
            }
        }, ppStart, ppEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The TextView showing this text needs a movement method such as LinkMovementMethod before
        // the ClickableSpans receive taps.
        return termsText;
    }

    //--------------------------------------------------------------------------------------------
    // Validation
    //--------------------------------------------------------------------------------------------

    public static boolean isPrintableChar(char c)
    {
        // A char counts as printable when it is not an ISO control character, belongs to an
        // assigned Unicode block and is not in the Specials block, which holds U+FFFC and the
        // replacement character.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return (!Character.isISOControl(c)) &&
                c != '\0' &&
                block != null &&
                block != Character.UnicodeBlock.SPECIALS;
    }


    /**
     * The whole string must match PatternsCompat.EMAIL_ADDRESS; a null email throws from matcher.
     */
    public static boolean isValidEmailAddress(String email)
    {
        return PatternsCompat.EMAIL_ADDRESS.matcher(email)
                                           .matches();
    }
}
