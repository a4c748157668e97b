/*
 * Holds two nullable strings, passengerSMSTrigger and smsMarketingPhoneNumber, and reads them from
 * JSON through the shared Companion parser using Gson.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.Gson;

import java.io.Serializable;

public final class SmsMarketingConfig implements Serializable {
    public String passengerSMSTrigger;
    public String smsMarketingPhoneNumber;
    public static final SmsMarketingConfigParser Companion = new SmsMarketingConfigParser(null);

    /**
     * Passes mask 3, which sets both bit 1 and bit 2, so both fields start null. When Gson uses
     * this constructor, fields absent from the JSON also stay null.
     */
    public SmsMarketingConfig() {
        this(null, null, 3, null);
    }

    public final String getPassengerSMSTrigger() {
        return this.passengerSMSTrigger;
    }

    public final String getSmsMarketingPhoneNumber() {
        return this.smsMarketingPhoneNumber;
    }

    public final void setPassengerSMSTrigger(String str) {
        this.passengerSMSTrigger = str;
    }

    public final void setSmsMarketingPhoneNumber(String str) {
        this.smsMarketingPhoneNumber = str;
    }

    public static final class SmsMarketingConfigParser {
        public SmsMarketingConfigParser() {
        }

        public SmsMarketingConfigParser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * A null str, or a null result from Gson, makes the Intrinsics checks throw. Callers
         * therefore always get either a non-null config or an exception.
         */
        public final SmsMarketingConfig parse(String str) {
            Intrinsics.checkNotNullParameter(str, "data");
            Object fromJson = new Gson().fromJson(str, SmsMarketingConfig.class);
            Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(data, SMSMarketing::class.java)");
            return (SmsMarketingConfig) fromJson;
        }
    }

    public SmsMarketingConfig(String passengerSMSTrigger, String smsMarketingPhoneNumber) {
        this.passengerSMSTrigger = passengerSMSTrigger;
        this.smsMarketingPhoneNumber = smsMarketingPhoneNumber;
    }

    /**
     * Each set bit in i replaces the matching argument with null: bit 1 for str and bit 2 for
     * str2. For example, i = 2 keeps str and nulls str2. The marker argument is ignored.
     */
    public SmsMarketingConfig(String str, String str2, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : str2);
    }
}
