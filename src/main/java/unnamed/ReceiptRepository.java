/*
 * Stores Receipt objects in a single Receipt table of an SQLCipher database and rebuilds them from
 * query rows, using bookId as the lookup key. Writes go through upsert. It flattens the receipt
 * into ContentValues, turning booleans into 1 or 0 and nested objects or lists into JSON text,
 * then tries an update by bookId and falls back to an insert. Reads go through fromCursor, which
 * reverses that mapping column by column, so both methods must use the same column names and the
 * same encoding for each column. The class keeps no data between calls, and every method works
 * only on the database handle the caller passes in.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Apart from INSTANCE it holds no fields, so each call depends only on its arguments and on the
 * rows already in the table.
 */
public final class ReceiptRepository {

    /**
     * Shared instance; because the class has no per-call state, one object serves every caller.
     */
    public static final ReceiptRepository INSTANCE = new ReceiptRepository();

    /**
     * Delegates to upsert, so saving a receipt whose bookId already has a row replaces that row's
     * values instead of adding a second row.
     */
    public final void save(SQLiteDatabase db, Receipt receipt) {
        upsert(db, receipt);
    }

    /**
     * The where clause "1" is true for every row, so all receipts are removed whatever their
     * bookId.
     */
    public final void deleteAll(SQLiteDatabase db) {
        db.delete("Receipt", "1", (String[]) null);
    }

    /**
     * bookId is bound as an argument rather than spliced into the SQL text, so its characters are
     * matched literally. When no row matches, nothing is removed.
     */
    public final void deleteByBookId(SQLiteDatabase db, String bookId) {
        db.delete("Receipt", "bookId=?", new String[]{bookId});
    }

    /**
     * Returns the receipt mapped from the first row whose bookId matches, or null when none does.
     * Any further rows with the same bookId are ignored.
     */
    public final Receipt findByBookId(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("select * from Receipt where bookId=?", new String[]{bookId});
        Receipt receipt = null;
        // moveToFirst returns false for an empty result, which leaves receipt null. It also
        // positions the cursor on a row, which fromCursor needs before it reads any column.
        if (cursor.moveToFirst()) {
            receipt = fromCursor(cursor);
        }
        // The cursor is closed only after fromCursor has copied every value out of the current
        // row, because closing it first would leave nothing to read.
        cursor.close();
        return receipt;
    }

    // Updates the row for the receipt's bookId, inserting it when no row exists yet.
    public final void upsert(SQLiteDatabase database, Receipt receipt) {
        // Each key put here is a column that fromCursor reads back. A new field must be added in
        // both methods with the same encoding, or it will not survive a save and load.
        ContentValues contentValues = new ContentValues();
        contentValues.put("techFeeType", receipt.getTechFeeType());
        contentValues.put("techFeeValue", Double.valueOf(receipt.getTechFeeValue()));
        contentValues.put("bookId", receipt.getBookId());
        contentValues.put("completedTime", receipt.getCompletedTime());
        contentValues.put("total", Double.valueOf(receipt.getTotal()));
        contentValues.put("distanceTour", Double.valueOf(receipt.getDistanceTour()));
        contentValues.put("fare", Double.valueOf(receipt.getFare()));
        contentValues.put("tip", Double.valueOf(receipt.getTip()));
        contentValues.put("taxValue", Double.valueOf(receipt.getTaxValue()));
        contentValues.put("remainingAmount", Double.valueOf(receipt.getRemainingAmount()));
        // isMinimum is stored as its int value directly, not converted to 1 or 0 like the flags
        // around it. fromCursor reads it back as a plain int.
        contentValues.put("isMinimum", Integer.valueOf(receipt.isMinimum()));
        // Boolean flags are stored as 1 for true and 0 for false. fromCursor turns any value above
        // 0 into true, so 1 comes back as true and 0 as false.
        contentValues.put("taxActive", Integer.valueOf(receipt.getTaxActive() ? 1 : 0));
        contentValues.put("tipActive", Integer.valueOf(receipt.getTipActive() ? 1 : 0));
        contentValues.put("airportActive", Integer.valueOf(receipt.getAirportActive() ? 1 : 0));
        contentValues.put("rushHourActive", Integer.valueOf(receipt.getRushHourActive() ? 1 : 0));
        contentValues.put("heavyTrafficActive", Integer.valueOf(receipt.getHeavyTrafficActive() ? 1 : 0));
        contentValues.put("isHeavyTraffic", Integer.valueOf(receipt.isHeavyTraffic() ? 1 : 0));
        contentValues.put("editBasicFare", Integer.valueOf(receipt.getEditBasicFare() ? 1 : 0));
        contentValues.put("editOtherFees", Integer.valueOf(receipt.getEditOtherFees() ? 1 : 0));
        contentValues.put("otherFeeDetail", receipt.getOtherFeeDetail());
        contentValues.put("editTip", Integer.valueOf(receipt.getEditTip() ? 1 : 0));
        contentValues.put("otherFeeActive", Integer.valueOf(receipt.getOtherFeeActive() ? 1 : 0));
        contentValues.put("techFeeActive", Integer.valueOf(receipt.getTechFeeActive() ? 1 : 0));
        contentValues.put("meetDriverActive", Integer.valueOf(receipt.getMeetDriverActive() ? 1 : 0));
        contentValues.put("addNote", Integer.valueOf(receipt.getAddNote() ? 1 : 0));
        contentValues.put("otherFeesDetails", receipt.getOtherFeesDetails());
        contentValues.put("tollFeeActive", Integer.valueOf(receipt.getTollFeeActive() ? 1 : 0));
        contentValues.put("editTax", Integer.valueOf(receipt.getEditTax() ? 1 : 0));
        contentValues.put("actualFare", Integer.valueOf(receipt.getActualFare() ? 1 : 0));
        // bookingFeeActive is an int, not a boolean, so it is stored and read back unchanged
        // rather than reduced to 1 or 0.
        contentValues.put("bookingFeeActive", Integer.valueOf(receipt.getBookingFeeActive()));
        contentValues.put("trackingLog", Integer.valueOf(receipt.getTrackingLog() ? 1 : 0));
        contentValues.put("travellerSignature", Integer.valueOf(receipt.getTravellerSignature() ? 1 : 0));
        contentValues.put("rating", Integer.valueOf(receipt.getRating() ? 1 : 0));
        contentValues.put("isPending", Integer.valueOf(receipt.isPending() ? 1 : 0));
        contentValues.put("shortTripChanged", Integer.valueOf(receipt.getShortTripChanged() ? 1 : 0));
        contentValues.put("otherFeeLimitActive", Integer.valueOf(receipt.getOtherFeeLimitDriverInputActive() ? 1 : 0));
        contentValues.put("tollFeeLimitActive", Integer.valueOf(receipt.getTollFeeLimitDriverInputActive() ? 1 : 0));
        // The key is added only when credit info exists. An update changes only the columns
        // present in ContentValues, so a receipt with null credit info keeps the JSON saved
        // earlier instead of clearing it.
        if (receipt.getCreditInfo() != null) {
            // Stored as Gson JSON text; fromCursor parses the same text back into a CreditInfo
            // with Gson.
            contentValues.put("creditInfo", new Gson().toJson(receipt.getCreditInfo()));
        }
        contentValues.put("transactionStatus", receipt.getTransactionStatus());
        contentValues.put("otherFee", Double.valueOf(receipt.getOtherFees()));
        contentValues.put("airportSurcharge", Double.valueOf(receipt.getAirportSurcharge()));
        contentValues.put("rushHour", Double.valueOf(receipt.getRushHour()));
        contentValues.put("heavyTraffic", Double.valueOf(receipt.getHeavyTraffic()));
        contentValues.put("partnerCommissionType", receipt.getCommissionType());
        contentValues.put("partnerCommissionValue", Double.valueOf(receipt.getCommissionValue()));
        contentValues.put("promoCode", receipt.getPromoCode());
        contentValues.put("carTypeService", receipt.getCarTypeService());
        contentValues.put("promoAmount", Double.valueOf(receipt.getPromoAmount()));
        contentValues.put("couponType", receipt.getCouponType());
        contentValues.put("couponValue", Double.valueOf(receipt.getCouponValue()));
        contentValues.put("paidBy", receipt.getPaidBy());
        contentValues.put("bookFrom", receipt.getBookFrom());
        // The pickup time is written to the createdTime column, and fromCursor reads createdTime
        // back into the pickup time, so the round trip stays consistent despite the column name.
        contentValues.put("createdTime", receipt.getPickupTime());
        contentValues.put("approvalCode", receipt.getApprovalCode());
        contentValues.put("customerName", receipt.getCustomerName());
        contentValues.put("customerFirstName", receipt.getCustomerFirstName());
        contentValues.put("customerLastName", receipt.getCustomerLastName());
        contentValues.put("receiptComment", receipt.getReceiptComment());
        contentValues.put("bookingNotes", receipt.getBookingNotes());
        contentValues.put("itemValue", Double.valueOf(receipt.getItemValue()));
        contentValues.put("totalOrder", Double.valueOf(receipt.getTotalOrder()));
        contentValues.put("pickup", receipt.getPickup());
        contentValues.put("destination", receipt.getDestination());
        // Skipped when the list is null, with the same effect as for creditInfo: an update keeps
        // whatever destination text was stored before.
        if (receipt.getExtraDestination() != null) {
            ExtraDestination.Companion companion = ExtraDestination.Companion;
            List<ExtraDestination> extraDestination = receipt.getExtraDestination();
            contentValues.put("exDestination", companion.toJson(extraDestination));
        }
        contentValues.put("paymentType", Integer.valueOf(receipt.getPaymentType()));
        contentValues.put("minimum", Double.valueOf(receipt.getMinimum()));
        contentValues.put("token", receipt.getToken());
        contentValues.put("psgEmail", receipt.getPsgEmail());
        contentValues.put("currencyISO", receipt.getCurrencyISO());
        contentValues.put("meetDriverFee", Double.valueOf(receipt.getMeetDriverFee()));
        contentValues.put("bookingFee", Double.valueOf(receipt.getBookingFee()));
        contentValues.put("taxFee", Double.valueOf(receipt.getTaxFee()));
        contentValues.put("tipFee", Double.valueOf(receipt.getTipFee()));
        contentValues.put("pricingType", Integer.valueOf(receipt.getPricingType()));
        contentValues.put("tollFee", Double.valueOf(receipt.getTollFee()));
        contentValues.put("qrImage", receipt.getQrImage());
        contentValues.put("qrName", receipt.getQrName());
        contentValues.put("surchargeFee", Double.valueOf(receipt.getSurchargeFee()));
        contentValues.put("surchargeType", receipt.getSurchargeType());
        contentValues.put("paxAvatar", receipt.getPassengerAvatar());
        contentValues.put("serviceFee", Double.valueOf(receipt.getServiceFee()));
        contentValues.put("subTotal", Double.valueOf(receipt.getSubTotal()));
        contentValues.put("tax", Double.valueOf(receipt.getTax()));
        contentValues.put("techFee", Double.valueOf(receipt.getTechFee()));
        contentValues.put("addOnPrice", Double.valueOf(receipt.getAddOnPrice()));
        contentValues.put("surchargeParam", Double.valueOf(receipt.getSurchargeParameter()));
        contentValues.put("dynamicSurcharge", Double.valueOf(receipt.getDynamicSurcharge()));
        contentValues.put("totalCharged", Double.valueOf(receipt.getTotalCharged()));
        contentValues.put("canceller", receipt.getCanceller());
        contentValues.put("paymentStatus", receipt.getPaymentStatus());
        contentValues.put("authAmount", Double.valueOf(receipt.getAuthAmount()));
        contentValues.put("otherFeeLimit", Double.valueOf(receipt.getOtherFeeDriverCanInput()));
        contentValues.put("tollFeeLimit", Double.valueOf(receipt.getTollFeeDriverCanInput()));
        contentValues.put("typeBooking", receipt.getTypeBooking());
        contentValues.put("promoCustomerType", receipt.getPromoCustomerType());
        contentValues.put("maximumPromoValue", Double.valueOf(receipt.getMaximumValue()));
        // These edit amounts are put as given, so a null writes SQL NULL. fromCursor keeps that
        // NULL as null rather than reading it as 0, which lets "not edited" be told apart from an
        // edit to zero.
        contentValues.put("basicFareEdit", receipt.getBasicFareEdit());
        contentValues.put("airportFeeEdit", receipt.getAirportFeeEdit());
        contentValues.put("meetDriverFeeEdit", receipt.getMeetDriverFeeEdit());
        contentValues.put("rushHourFeeEdit", receipt.getRushHourFeeEdit());
        contentValues.put("techFeeEdit", receipt.getTechFeeEdit());
        contentValues.put("bookingFeeEdit", receipt.getBookingFeeEdit());
        contentValues.put("taxEdit", receipt.getTaxEdit());
        contentValues.put("tipEdit", receipt.getTipEdit());
        contentValues.put("otherFeesEdit", receipt.getOtherFeesEdit());
        contentValues.put("promoAmountEdit", receipt.getPromoAmountEdit());
        contentValues.put("tollFeeEdit", receipt.getTollFeeEdit());
        contentValues.put("serviceFeeEdit", receipt.getServiceFeeEdit());
        contentValues.put("grossEarning", receipt.getGrossEarning());
        contentValues.put("markupDifference", receipt.getMarkupDifference());
        // A null or empty list is not written. On update, an earlier non-empty list therefore
        // stays in the column rather than being cleared.
        ArrayList<AdditionalService> additionalServices = receipt.getAdditionalServices();
        if (!(additionalServices == null || additionalServices.isEmpty())) {
            contentValues.put("additionalServices", AdditionalService.Companion.toJson(additionalServices));
        }
        // update returns the number of rows it changed. A result of 0 means no row has this
        // bookId, so the same values are inserted as a new row. If several rows share the bookId,
        // all of them are updated and no insert happens.
        if (database.update("Receipt", contentValues, "bookId=?", new String[]{receipt.getBookId()}) == 0) {
            // On this insert path, columns whose keys were skipped above (creditInfo,
            // exDestination, additionalServices) receive the table's default values.
            database.insert("Receipt", null, contentValues);
        }
    }

    /**
     * Builds a Receipt from the row the cursor currently points at, without moving or closing the
     * cursor; the caller owns both. Every column name looked up here must be present in the result
     * set, which select * in findByBookId provides.
     */
    public final Receipt fromCursor(Cursor cursor) {
        Receipt receipt = new Receipt();
        // z11 starts true, meaning there are no additional services to parse. It is cleared only
        // when that column holds non-empty text.
        boolean z11 = true;
        receipt.setTechFeeValue(cursor.getDouble(cursor.getColumnIndex("techFeeValue")));
        receipt.setCommissionValue(cursor.getDouble(cursor.getColumnIndex("partnerCommissionValue")));
        receipt.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
        receipt.setDistanceTour(cursor.getDouble(cursor.getColumnIndex("distanceTour")));
        receipt.setFare(cursor.getDouble(cursor.getColumnIndex("fare")));
        receipt.setTip(cursor.getDouble(cursor.getColumnIndex("tip")));
        receipt.setTaxValue(cursor.getDouble(cursor.getColumnIndex("taxValue")));
        receipt.setRemainingAmount(cursor.getDouble(cursor.getColumnIndex("remainingAmount")));
        receipt.setOtherFees(cursor.getDouble(cursor.getColumnIndex("otherFee")));
        receipt.setAirportSurcharge(cursor.getDouble(cursor.getColumnIndex("airportSurcharge")));
        receipt.setRushHour(cursor.getDouble(cursor.getColumnIndex("rushHour")));
        receipt.setHeavyTraffic(cursor.getDouble(cursor.getColumnIndex("heavyTraffic")));
        receipt.setPromoCode(cursor.getString(cursor.getColumnIndex("promoCode")));
        receipt.setCarTypeService(cursor.getString(cursor.getColumnIndex("carTypeService")));
        receipt.setPromoAmount(cursor.getDouble(cursor.getColumnIndex("promoAmount")));
        receipt.setCouponType(cursor.getString(cursor.getColumnIndex("couponType")));
        receipt.setCouponValue(cursor.getDouble(cursor.getColumnIndex("couponValue")));
        // Reads the double minimum column. The int isMinimum column is read separately further
        // down, so the two values upsert wrote come back independently.
        receipt.setMinimum(cursor.getDouble(cursor.getColumnIndex("minimum")));
        receipt.setMeetDriverFee(cursor.getDouble(cursor.getColumnIndex("meetDriverFee")));
        receipt.setTaxFee(cursor.getDouble(cursor.getColumnIndex("taxFee")));
        receipt.setTipFee(cursor.getDouble(cursor.getColumnIndex("tipFee")));
        receipt.setBookingFee(cursor.getDouble(cursor.getColumnIndex("bookingFee")));
        receipt.setTollFee(cursor.getDouble(cursor.getColumnIndex("tollFee")));
        receipt.setServiceFee(cursor.getDouble(cursor.getColumnIndex("serviceFee")));
        receipt.setSubTotal(cursor.getDouble(cursor.getColumnIndex("subTotal")));
        receipt.setTax(cursor.getDouble(cursor.getColumnIndex("tax")));
        receipt.setTechFee(cursor.getDouble(cursor.getColumnIndex("techFee")));
        receipt.setAddOnPrice(cursor.getDouble(cursor.getColumnIndex("addOnPrice")));
        receipt.setSurchargeFee(cursor.getDouble(cursor.getColumnIndex("surchargeFee")));
        receipt.setTollFeeDriverCanInput(cursor.getDouble(cursor.getColumnIndex("tollFeeLimit")));
        receipt.setOtherFeeDriverCanInput(cursor.getDouble(cursor.getColumnIndex("otherFeeLimit")));
        receipt.setTechFeeType(cursor.getString(cursor.getColumnIndex("techFeeType")));
        receipt.setCommissionType(cursor.getString(cursor.getColumnIndex("partnerCommissionType")));
        receipt.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
        receipt.setCompletedTime(cursor.getString(cursor.getColumnIndex("completedTime")));
        receipt.setPaidBy(cursor.getString(cursor.getColumnIndex("paidBy")));
        receipt.setBookFrom(cursor.getString(cursor.getColumnIndex("bookFrom")));
        receipt.setPickupTime(cursor.getString(cursor.getColumnIndex("createdTime")));
        receipt.setApprovalCode(cursor.getString(cursor.getColumnIndex("approvalCode")));
        receipt.setCustomerName(cursor.getString(cursor.getColumnIndex("customerName")));
        receipt.setCustomerFirstName(cursor.getString(cursor.getColumnIndex("customerFirstName")));
        receipt.setCustomerLastName(cursor.getString(cursor.getColumnIndex("customerLastName")));
        receipt.setReceiptComment(cursor.getString(cursor.getColumnIndex("receiptComment")));
        receipt.setBookingNotes(cursor.getString(cursor.getColumnIndex("bookingNotes")));
        receipt.setItemValue(cursor.getDouble(cursor.getColumnIndex("itemValue")));
        receipt.setTotalOrder(cursor.getDouble(cursor.getColumnIndex("totalOrder")));
        receipt.setPickup(cursor.getString(cursor.getColumnIndex("pickup")));
        receipt.setDestination(cursor.getString(cursor.getColumnIndex("destination")));
        // exDestination is NULL when upsert never wrote a list, and the text, null or not, goes
        // straight to ExtraDestination's fromJson.
        receipt.setExtraDestination(ExtraDestination.Companion.fromJson(cursor.getString(cursor.getColumnIndex("exDestination"))));
        receipt.setToken(cursor.getString(cursor.getColumnIndex("token")));
        receipt.setPsgEmail(cursor.getString(cursor.getColumnIndex("psgEmail")));
        receipt.setCurrencyISO(cursor.getString(cursor.getColumnIndex("currencyISO")));
        receipt.setCanceller(cursor.getString(cursor.getColumnIndex("canceller")));
        receipt.setQrImage(cursor.getString(cursor.getColumnIndex("qrImage")));
        receipt.setQrName(cursor.getString(cursor.getColumnIndex("qrName")));
        receipt.setSurchargeType(cursor.getString(cursor.getColumnIndex("surchargeType")));
        receipt.setPassengerAvatar(cursor.getString(cursor.getColumnIndex("paxAvatar")));
        receipt.setPaymentStatus(cursor.getString(cursor.getColumnIndex("paymentStatus")));
        receipt.setSurchargeParameter(cursor.getDouble(cursor.getColumnIndex("surchargeParam")));
        receipt.setDynamicSurcharge(cursor.getDouble(cursor.getColumnIndex("dynamicSurcharge")));
        receipt.setAuthAmount(cursor.getDouble(cursor.getColumnIndex("authAmount")));
        receipt.setTotalCharged(cursor.getDouble(cursor.getColumnIndex("totalCharged")));
        // Flags are tested with > 0 rather than == 1, so any positive stored value counts as true
        // and only 0 or less gives false.
        receipt.setAirportActive(cursor.getInt(cursor.getColumnIndex("airportActive")) > 0);
        receipt.setRushHourActive(cursor.getInt(cursor.getColumnIndex("rushHourActive")) > 0);
        receipt.setHeavyTrafficActive(cursor.getInt(cursor.getColumnIndex("heavyTrafficActive")) > 0);
        // This reads the boolean isHeavyTraffic flag, which is separate from the double
        // heavyTraffic amount read above; both values written by upsert are restored.
        receipt.setHeavyTraffic(cursor.getInt(cursor.getColumnIndex("isHeavyTraffic")) > 0);
        receipt.setEditBasicFare(cursor.getInt(cursor.getColumnIndex("editBasicFare")) > 0);
        receipt.setEditOtherFees(cursor.getInt(cursor.getColumnIndex("editOtherFees")) > 0);
        receipt.setOtherFeeDetail(cursor.getString(cursor.getColumnIndex("otherFeeDetail")));
        receipt.setEditTip(cursor.getInt(cursor.getColumnIndex("editTip")) > 0);
        receipt.setTaxActive(cursor.getInt(cursor.getColumnIndex("taxActive")) > 0);
        receipt.setTipActive(cursor.getInt(cursor.getColumnIndex("tipActive")) > 0);
        receipt.setOtherFeeActive(cursor.getInt(cursor.getColumnIndex("otherFeeActive")) > 0);
        receipt.setAddNote(cursor.getInt(cursor.getColumnIndex("addNote")) > 0);
        // otherFeesDetails is plain text, stored and read back without any parsing.
        String string = cursor.getString(cursor.getColumnIndex("otherFeesDetails"));
        receipt.setOtherFeesDetails(string);
        receipt.setTollFeeActive(cursor.getInt(cursor.getColumnIndex("tollFeeActive")) > 0);
        receipt.setActualFare(cursor.getInt(cursor.getColumnIndex("actualFare")) > 0);
        receipt.setTechFeeActive(cursor.getInt(cursor.getColumnIndex("techFeeActive")) > 0);
        receipt.setMeetDriverActive(cursor.getInt(cursor.getColumnIndex("meetDriverActive")) > 0);
        receipt.setEditTax(cursor.getInt(cursor.getColumnIndex("editTax")) > 0);
        receipt.setTrackingLog(cursor.getInt(cursor.getColumnIndex("trackingLog")) > 0);
        receipt.setTravellerSignature(cursor.getInt(cursor.getColumnIndex("travellerSignature")) > 0);
        receipt.setRating(cursor.getInt(cursor.getColumnIndex("rating")) > 0);
        receipt.setOtherFeeLimitDriverInputActive(cursor.getInt(cursor.getColumnIndex("otherFeeLimitActive")) > 0);
        receipt.setTollFeeLimitDriverInputActive(cursor.getInt(cursor.getColumnIndex("tollFeeLimitActive")) > 0);
        receipt.setPaymentType(cursor.getInt(cursor.getColumnIndex("paymentType")));
        receipt.setPricingType(cursor.getInt(cursor.getColumnIndex("pricingType")));
        receipt.setBookingFeeActive(cursor.getInt(cursor.getColumnIndex("bookingFeeActive")));
        // isMinimum comes back as the raw int upsert stored, without the > 0 conversion the
        // boolean flags use.
        receipt.setMinimum(cursor.getInt(cursor.getColumnIndex("isMinimum")));
        receipt.setPending(cursor.getInt(cursor.getColumnIndex("isPending")) > 0);
        receipt.setShortTripChanged(cursor.getInt(cursor.getColumnIndex("shortTripChanged")) > 0);
        String string2 = cursor.getString(cursor.getColumnIndex("creditInfo"));
        // A NULL or empty creditInfo text leaves the receipt's credit info unset instead of
        // handing an empty string to Gson.
        if (!(string2 == null || string2.length() == 0)) {
            receipt.setCreditInfo((CreditInfo) new Gson().fromJson(string2, CreditInfo.class));
        }
        receipt.setTransactionStatus(cursor.getString(cursor.getColumnIndex("transactionStatus")));
        receipt.setTypeBooking(cursor.getString(cursor.getColumnIndex("typeBooking")));
        receipt.setPromoCustomerType(cursor.getString(cursor.getColumnIndex("promoCustomerType")));
        receipt.setMaximumValue(cursor.getDouble(cursor.getColumnIndex("maximumPromoValue")));
        // Nullable amounts are read as text so that SQL NULL can be told apart from 0. NULL gives
        // null, while a stored 12.5 comes back as the text "12.5", which parseDouble turns back
        // into 12.5.
        int index3 = cursor.getColumnIndex("basicFareEdit");
        String string3 = cursor.isNull(index3) ? null : cursor.getString(index3);
        receipt.setBasicFareEdit(string3 == null ? null : Double.valueOf(Double.parseDouble(string3)));
        int index4 = cursor.getColumnIndex("airportFeeEdit");
        String string4 = cursor.isNull(index4) ? null : cursor.getString(index4);
        receipt.setAirportFeeEdit(string4 == null ? null : Double.valueOf(Double.parseDouble(string4)));
        int index5 = cursor.getColumnIndex("meetDriverFeeEdit");
        String string5 = cursor.isNull(index5) ? null : cursor.getString(index5);
        receipt.setMeetDriverFeeEdit(string5 == null ? null : Double.valueOf(Double.parseDouble(string5)));
        int index6 = cursor.getColumnIndex("rushHourFeeEdit");
        String string6 = cursor.isNull(index6) ? null : cursor.getString(index6);
        receipt.setRushHourFeeEdit(string6 == null ? null : Double.valueOf(Double.parseDouble(string6)));
        int index7 = cursor.getColumnIndex("techFeeEdit");
        String string7 = cursor.isNull(index7) ? null : cursor.getString(index7);
        receipt.setTechFeeEdit(string7 == null ? null : Double.valueOf(Double.parseDouble(string7)));
        int index8 = cursor.getColumnIndex("bookingFeeEdit");
        String string8 = cursor.isNull(index8) ? null : cursor.getString(index8);
        receipt.setBookingFeeEdit(string8 == null ? null : Double.valueOf(Double.parseDouble(string8)));
        int index9 = cursor.getColumnIndex("taxEdit");
        String string9 = cursor.isNull(index9) ? null : cursor.getString(index9);
        receipt.setTaxEdit(string9 == null ? null : Double.valueOf(Double.parseDouble(string9)));
        int index10 = cursor.getColumnIndex("tipEdit");
        String string10 = cursor.isNull(index10) ? null : cursor.getString(index10);
        receipt.setTipEdit(string10 == null ? null : Double.valueOf(Double.parseDouble(string10)));
        int index11 = cursor.getColumnIndex("otherFeesEdit");
        String string11 = cursor.isNull(index11) ? null : cursor.getString(index11);
        receipt.setOtherFeesEdit(string11 == null ? null : Double.valueOf(Double.parseDouble(string11)));
        int index12 = cursor.getColumnIndex("promoAmountEdit");
        String string12 = cursor.isNull(index12) ? null : cursor.getString(index12);
        receipt.setPromoAmountEdit(string12 == null ? null : Double.valueOf(Double.parseDouble(string12)));
        int index13 = cursor.getColumnIndex("tollFeeEdit");
        String string13 = cursor.isNull(index13) ? null : cursor.getString(index13);
        receipt.setTollFeeEdit(string13 == null ? null : Double.valueOf(Double.parseDouble(string13)));
        int index14 = cursor.getColumnIndex("serviceFeeEdit");
        String string14 = cursor.isNull(index14) ? null : cursor.getString(index14);
        receipt.setServiceFeeEdit(string14 == null ? null : Double.valueOf(Double.parseDouble(string14)));
        // grossEarning and markupDifference use the same NULL-preserving pattern as the edit
        // amounts, since upsert writes them as given too.
        int index15 = cursor.getColumnIndex("grossEarning");
        String string15 = cursor.isNull(index15) ? null : cursor.getString(index15);
        receipt.setGrossEarning(string15 == null ? null : Double.valueOf(Double.parseDouble(string15)));
        int index16 = cursor.getColumnIndex("markupDifference");
        String string16 = cursor.isNull(index16) ? null : cursor.getString(index16);
        receipt.setMarkupDifference(string16 == null ? null : Double.valueOf(Double.parseDouble(string16)));
        // NULL and non-NULL text are handled alike here: both feed the emptiness check below.
        int index17 = cursor.getColumnIndex("additionalServices");
        String string17 = cursor.isNull(index17) ? null : cursor.getString(index17);
        // Null or empty text keeps z11 true, so the setter is skipped and the receipt keeps the
        // list it was constructed with. Text such as "[]" is non-empty and is parsed.
        if (string17 != null && string17.length() != 0) {
            z11 = false;
        }
        if (!z11) {
            receipt.setAdditionalServices(AdditionalService.Companion.fromJson(string17));
        }
        // The receipt is now fully populated from the row. findByBookId closes the cursor only
        // after this returns, so none of the values above are read from a closed cursor.
        return receipt;
    }
}
