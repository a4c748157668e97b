/*
 * Holds two boolean flags, enable and allowDrvUpdateBanking, and reads them from JSON through the
 * shared Companion parser, which runs Gson against this class.
 */
package unnamed;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class BankingSetting implements Serializable {
	public boolean enable;
	public boolean allowDrvUpdateBanking;

	/**
	 * This is the single shared parser. The null argument goes to the marker constructor, which
	 * only chains to the no-argument one.
	 */
	public static final BankingSettingParser Companion = new BankingSettingParser(null);

	public final boolean getAllowDrvUpdateBanking() {
		return allowDrvUpdateBanking;
	}

	public final boolean getEnable() {
		return enable;
	}

	public final void setAllowDrvUpdateBanking(boolean allowDrvUpdateBanking) {
		this.allowDrvUpdateBanking = allowDrvUpdateBanking;
	}

	public final void setEnable(boolean enable) {
		this.enable = enable;
	}

	public static final class BankingSettingParser {
		public BankingSettingParser() {
		}

		public BankingSettingParser(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}

		/**
		 * Gson fills the fields by name, so a flag missing from the JSON stays false. A null str,
		 * or a null result from Gson, makes the Intrinsics checks throw instead of returning null.
		 */
		public final BankingSetting parse(String str) {
			Intrinsics.checkNotNullParameter(str, "data");
			Object fromJson = new Gson().fromJson(str, BankingSetting.class);
			Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(data, BankingSetting::class.java)");
			return (BankingSetting) fromJson;
		}
	}
}
