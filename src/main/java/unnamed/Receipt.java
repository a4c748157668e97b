/*
 * Holds one trip's fare receipt as Gson-mapped fields and derives the amounts the payment screen
 * shows. Each editable fare item pairs a server value with a nullable edit value, and the value
 * getters prefer the edit. getSubTotalValue adds the items whose switches are on.
 * getTotal(BookPreferences) builds the amount due from the stored subTotal plus tax and tip, less
 * the promo. The nested Companion turns a transaction status and canceller into a string resource
 * for display.
 */
package unnamed;

import com.mivitra.coastcabdriver.R;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fare receipt of a finished job: what the server computed, what the driver edited on the
 * payment screen (the *Edit values) and how it was paid. Parsed by Gson from the server and kept in
 * the "Receipt" table by ReceiptRepository; passed to the receipt screen as the "ReceiptIntent" extra.
 */
public class Receipt implements Serializable {

    /** Helpers for receipts, reached as Receipt.Companion like the Kotlin models' companions. */
    public static final Companion Companion = new Companion();

    /**
     * Only the single Companion instance exists, since the private constructor allows no other; it
     * holds no state.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The label of how a trip ended or was paid, from its transaction status (compared
         * without case): who cancelled, incident, no-show, or the payment kind; 0 for a status
         * without its own label.
         */
        public int getTransactionLabel(String transactionStatus, String canceller) {
            // Lowercasing with Locale.US keeps the match independent of the device language, and a
            // null status becomes empty and falls through to the default.
            String status = transactionStatus == null ? "" : transactionStatus.toLowerCase(java.util.Locale.US);
            switch (status) {
                case "canceled": {
                    // Example: canceller "Pax" gives the customer label, a null or empty canceller
                    // gives the plain canceled label, and any other value such as "operator" gives
                    // the operator label.
                    String by = canceller == null ? "" : canceller.toLowerCase(java.util.Locale.US);
                    if (by.equals("passenger") || by.equals("customer") || by.equals("pax")) {
                        return R.string.book_canceled_by_customer;
                    }
                    if (by.isEmpty()) {
                        return R.string.canceled;
                    }
                    return R.string.book_canceled_by_operator;
                }
                case "incident":
                    return R.string.book_canceled_by_incident;
                case "noshow":
                    return R.string.noshow;
                case "prepaid":
                    return R.string.corporate_prepaid;
                case "directbilling":
                    return R.string.direct_billing;
                case "cash":
                // Cash paid by either party of a delivery shares the plain cash label.
                case "cashbysender":
                case "cashbyrecipient":
                    return R.string.cash;
                case "paxwallet":
                // Both wallet statuses share one label.
                case "vippsewallet":
                    return R.string.wallet;
                case "applepay":
                    return R.string.apple_pay;
                case "tngewallet":
                    return R.string.tng_ewallet;
                case "fleetcard":
                    return R.string.fleet_card;
                case "qrcode":
                    return R.string.qr_code;
                default:
                    // An unlisted status such as "voucher" returns 0, which is never a valid
                    // resource id, so callers have to test it before passing it to getString.
                    return 0;
            }
        }
    }
    /**
     * Text fields from the server reply; each stays null when the reply lacks its key.
     */
    private String bookId;
    private String completedTime;
    private String techFeeType;
    private String commissionType;
    private String transactionStatus;
    private String promoCode;
    private String carTypeService;
    private String couponType;
    private String paidBy;
    private String bookFrom;
    private String pickupTime;
    private String approvalCode;
    private String customerFirstName;
    private String customerLastName;
    private String receiptComment;
    private String bookingNotes;
    private String pickup;
    private String destination;
    private String token;
    private String psgEmail;
    private String currencyISO;
    private String qrImage;
    private String qrName;
    private String surchargeType;
    private String passengerAvatar;
    private String paymentStatus;
    private String canceller;
    private String typeBooking;
    private String promoCustomerType;
    private String otherFeeDetail;
    private String otherFeesDetails;
    private String psgName;
    private String timeZoneDestination;
    /**
     * Primitive amounts read 0 when the reply lacks them, so a missing fee and a zero fee look the
     * same.
     */
    private double total;
    private double distanceTour;
    private double fare;
    private double tip;
    private double taxValue;
    private double techFeeValue;
    private double remainingAmount;
    private double otherFees;
    private double airportSurcharge;
    private double rushHour;
    private double heavyTraffic;
    private double commissionValue;
    private double promoAmount;
    private double couponValue;
    private double itemValue;
    private double totalOrder;
    private double minimum;
    private double meetDriverFee;
    private double bookingFee;
    private double taxFee;
    private double tipFee;
    private double tollFee;
    private double surchargeFee;
    private double serviceFee;
    private double subTotal;
    private double tax;
    private double techFee;
    private double addOnPrice;
    private double surchargeParameter;
    private double dynamicSurcharge;
    private double totalCharged;
    private double authAmount;
    private double otherFeeDriverCanInput;
    private double tollFeeDriverCanInput;
    private double maximumValue;
    private double partnerCommission;
    private double changedAmount;
    private double transferredAmount;
    /**
     * Whole-number codes; bookingFeeActive is a switch kept as an int and read as a boolean
     * through isBookingFeeActive.
     */
    private int paymentType;
    private int pricingType;
    private int bookingFeeActive;
    /**
     * Switches from the server: the Active ones decide which items count in the subtotal and
     * total, and the edit ones decide whether the driver may change an item.
     */
    private boolean taxActive;
    private boolean tipActive;
    private boolean airportActive;
    private boolean rushHourActive;
    private boolean heavyTrafficActive;
    private boolean editBasicFare;
    private boolean editOtherFees;
    private boolean editTip;
    private boolean otherFeeActive;
    private boolean techFeeActive;
    private boolean meetDriverActive;
    private boolean addNote;
    private boolean tollFeeActive;
    private boolean editTax;
    private boolean actualFare;
    private boolean trackingLog;
    private boolean travellerSignature;
    private boolean rating;
    private boolean shortTripChanged;
    private boolean otherFeeLimitDriverInputActive;
    private boolean tollFeeLimitDriverInputActive;
    private boolean serviceActive;
    /**
     * A second heavy-traffic flag: the heavy-traffic fee counts only when both this and
     * heavyTrafficActive are true.
     */
    private boolean isHeavyTraffic;
    private boolean isPending;
    private boolean isVipPassenger;
    private boolean isFounderFund;
    private boolean isMarkupPrice;
    /**
     * Boxed values stay null when absent. For the Edit fields, null means the driver made no edit,
     * and any number, 0 included, replaces the server value.
     */
    private Integer firstRqPaymentType;
    private Boolean dispatchRideSharing;
    private Double basicFareEdit;
    private Double airportFeeEdit;
    private Double meetDriverFeeEdit;
    private Double rushHourFeeEdit;
    private Double techFeeEdit;
    private Double bookingFeeEdit;
    private Double taxEdit;
    private Double tipEdit;
    private Double otherFeesEdit;
    private Double promoAmountEdit;
    private Double tollFeeEdit;
    private Double serviceFeeEdit;
    private Double grossEarning;
    private Double markupDifference;
    /**
     * Nested models; Java serialization writes them along with the receipt, so their classes have
     * to be Serializable too for the Intent extra to work.
     */
    private CardModel creditInfo;
    private List<ExtraDestination> extraDestination;
    private ArrayList<AdditionalService> additionalServices;
    private DeliveryInfo deliveryInfo;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public String getTechFeeType() {
        return techFeeType;
    }

    public void setTechFeeType(String techFeeType) {
        this.techFeeType = techFeeType;
    }

    public String getCommissionType() {
        return commissionType;
    }

    public void setCommissionType(String commissionType) {
        this.commissionType = commissionType;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getCarTypeService() {
        return carTypeService;
    }

    public void setCarTypeService(String carTypeService) {
        this.carTypeService = carTypeService;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    /** The passenger's name (psgName), under the name the Receipt table keeps it. */
    public String getCustomerName() {
        return psgName;
    }

    /**
     * Writes psgName, so getPsgName returns the new value too.
     */
    public void setCustomerName(String customerName) {
        this.psgName = customerName;
    }

    public String getCustomerFirstName() {
        return customerFirstName;
    }

    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    public String getCustomerLastName() {
        return customerLastName;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    public String getReceiptComment() {
        return receiptComment;
    }

    public void setReceiptComment(String receiptComment) {
        this.receiptComment = receiptComment;
    }

    public String getBookingNotes() {
        return bookingNotes;
    }

    public void setBookingNotes(String bookingNotes) {
        this.bookingNotes = bookingNotes;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPsgEmail() {
        return psgEmail;
    }

    public void setPsgEmail(String psgEmail) {
        this.psgEmail = psgEmail;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public String getQrImage() {
        return qrImage;
    }

    public void setQrImage(String qrImage) {
        this.qrImage = qrImage;
    }

    public String getQrName() {
        return qrName;
    }

    public void setQrName(String qrName) {
        this.qrName = qrName;
    }

    public String getSurchargeType() {
        return surchargeType;
    }

    public void setSurchargeType(String surchargeType) {
        this.surchargeType = surchargeType;
    }

    public String getPassengerAvatar() {
        return passengerAvatar;
    }

    public void setPassengerAvatar(String passengerAvatar) {
        this.passengerAvatar = passengerAvatar;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getCanceller() {
        return canceller;
    }

    public void setCanceller(String canceller) {
        this.canceller = canceller;
    }

    public String getTypeBooking() {
        return typeBooking;
    }

    public void setTypeBooking(String typeBooking) {
        this.typeBooking = typeBooking;
    }

    public String getPromoCustomerType() {
        return promoCustomerType;
    }

    public void setPromoCustomerType(String promoCustomerType) {
        this.promoCustomerType = promoCustomerType;
    }

    public String getOtherFeeDetail() {
        return otherFeeDetail;
    }

    public void setOtherFeeDetail(String otherFeeDetail) {
        this.otherFeeDetail = otherFeeDetail;
    }

    public String getOtherFeesDetails() {
        return otherFeesDetails;
    }

    public void setOtherFeesDetails(String otherFeesDetails) {
        this.otherFeesDetails = otherFeesDetails;
    }

    /**
     * Has no setter; Gson fills it through the field.
     */
    public String getPsgName() {
        return psgName;
    }

    /**
     * Has no setter either; it is kept as the server sent it.
     */
    public String getTimeZoneDestination() {
        return timeZoneDestination;
    }

    /**
     * Returns the stored total from the server or setTotal, with nothing recomputed;
     * getTotal(BookPreferences) derives the amount due instead.
     */
    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    /**
     * The server's basic fare; getBasicFare returns the driver's edit instead when there is one.
     */
    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    /**
     * The server tip, read by getTipValue when tipEdit is null; tipFee is a separate field.
     */
    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    /**
     * A tax figure separate from tax and taxFee; getTaxValueBaseOnSubTotal reads tax, not this
     * field.
     */
    public double getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(double taxValue) {
        this.taxValue = taxValue;
    }

    /**
     * Separate from techFee, which is the one the subtotal adds; no derived getter in this class
     * reads this value.
     */
    public double getTechFeeValue() {
        return techFeeValue;
    }

    public void setTechFeeValue(double techFeeValue) {
        this.techFeeValue = techFeeValue;
    }

    public double getRemainingAmount() {
        return remainingAmount;
    }

    public void setRemainingAmount(double remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    /**
     * The server's other fees; getOtherFeesValue prefers otherFeesEdit.
     */
    public double getOtherFees() {
        return otherFees;
    }

    public void setOtherFees(double otherFees) {
        this.otherFees = otherFees;
    }

    /**
     * The server's airport surcharge; getAirportSurchargeValue prefers airportFeeEdit.
     */
    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public void setAirportSurcharge(double airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    /**
     * The server's rush-hour surcharge; rushHourFeeEdit overrides it in both getSubTotalValue and
     * getSurchargeValue.
     */
    public double getRushHour() {
        return rushHour;
    }

    public void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    /**
     * The heavy-traffic fee amount; isHeavyTraffic() is the flag with the similar name.
     */
    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    /**
     * setHeavyTraffic(double) sets this amount, while setHeavyTraffic(boolean) sets the
     * isHeavyTraffic flag, so the argument's type picks which one changes.
     */
    public void setHeavyTraffic(double heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    public double getCommissionValue() {
        return commissionValue;
    }

    public void setCommissionValue(double commissionValue) {
        this.commissionValue = commissionValue;
    }

    /**
     * The server promo, subtracted from the total unless promoAmountEdit is set.
     */
    public double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public double getItemValue() {
        return itemValue;
    }

    public void setItemValue(double itemValue) {
        this.itemValue = itemValue;
    }

    public double getTotalOrder() {
        return totalOrder;
    }

    public void setTotalOrder(double totalOrder) {
        this.totalOrder = totalOrder;
    }

    /**
     * The minimum fare amount, distinct from the isMinimum flag.
     */
    public double getMinimum() {
        return minimum;
    }

    /**
     * setMinimum(double) sets this amount, while setMinimum(int) sets the isMinimum flag:
     * setMinimum(1) raises the flag, and setMinimum(1.0) sets a minimum fare of 1.
     */
    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    /**
     * The server's meet-driver fee, added to the subtotal only while meetDriverActive is true.
     */
    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    /**
     * The server's booking fee; bookingFeeEdit overrides it in the subtotal, which adds it only
     * while bookingFeeActive is above zero.
     */
    public double getBookingFee() {
        return bookingFee;
    }

    public void setBookingFee(double bookingFee) {
        this.bookingFee = bookingFee;
    }

    /**
     * taxFee and tipFee are separate from tax and tip, which are the fields the total reads.
     */
    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public double getTipFee() {
        return tipFee;
    }

    public void setTipFee(double tipFee) {
        this.tipFee = tipFee;
    }

    /**
     * The server's toll fee; getTollFeeValue prefers tollFeeEdit.
     */
    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public double getSurchargeFee() {
        return surchargeFee;
    }

    public void setSurchargeFee(double surchargeFee) {
        this.surchargeFee = surchargeFee;
    }

    /**
     * The server's services fee, counted in the subtotal only while serviceActive is true.
     */
    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    /**
     * The stored subtotal that getTotal(BookPreferences) starts from. getSubTotalValue does not
     * update it, so edited items reach the total only after setSubTotal.
     */
    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    /**
     * The server's tax amount, used by getTaxValueBaseOnSubTotal when taxEdit is null.
     */
    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    /**
     * The tech fee the subtotal adds while techFeeActive is true, unless techFeeEdit is set.
     */
    public double getTechFee() {
        return techFee;
    }

    public void setTechFee(double techFee) {
        this.techFee = techFee;
    }

    public double getAddOnPrice() {
        return addOnPrice;
    }

    public void setAddOnPrice(double addOnPrice) {
        this.addOnPrice = addOnPrice;
    }

    /**
     * No derived getter reads surchargeParameter or dynamicSurcharge; getSurchargeValue is built
     * from the rush-hour fields instead.
     */
    public double getSurchargeParameter() {
        return surchargeParameter;
    }

    public void setSurchargeParameter(double surchargeParameter) {
        this.surchargeParameter = surchargeParameter;
    }

    public double getDynamicSurcharge() {
        return dynamicSurcharge;
    }

    public void setDynamicSurcharge(double dynamicSurcharge) {
        this.dynamicSurcharge = dynamicSurcharge;
    }

    public double getTotalCharged() {
        return totalCharged;
    }

    public void setTotalCharged(double totalCharged) {
        this.totalCharged = totalCharged;
    }

    public double getAuthAmount() {
        return authAmount;
    }

    public void setAuthAmount(double authAmount) {
        this.authAmount = authAmount;
    }

    /**
     * Driver input caps for other fees and toll fees; no getter in this class applies them.
     */
    public double getOtherFeeDriverCanInput() {
        return otherFeeDriverCanInput;
    }

    public void setOtherFeeDriverCanInput(double otherFeeDriverCanInput) {
        this.otherFeeDriverCanInput = otherFeeDriverCanInput;
    }

    public double getTollFeeDriverCanInput() {
        return tollFeeDriverCanInput;
    }

    public void setTollFeeDriverCanInput(double tollFeeDriverCanInput) {
        this.tollFeeDriverCanInput = tollFeeDriverCanInput;
    }

    public double getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
    }

    /**
     * partnerCommission, changedAmount and transferredAmount have no setters; Gson fills them from
     * the reply.
     */
    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getChangedAmount() {
        return changedAmount;
    }

    public double getTransferredAmount() {
        return transferredAmount;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    /**
     * The raw booking-fee switch as an int; isBookingFeeActive turns it into a boolean.
     */
    public int getBookingFeeActive() {
        return bookingFeeActive;
    }

    public void setBookingFeeActive(int bookingFeeActive) {
        this.bookingFeeActive = bookingFeeActive;
    }

    /**
     * Tax counts in getTotal(BookPreferences) only while this is true.
     */
    public boolean getTaxActive() {
        return taxActive;
    }

    public void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }

    /**
     * The tip counts in getTotal(BookPreferences) only while this is true.
     */
    public boolean getTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    /**
     * The airport surcharge counts in getSubTotalValue only while this is true.
     */
    public boolean getAirportActive() {
        return airportActive;
    }

    public void setAirportActive(boolean airportActive) {
        this.airportActive = airportActive;
    }

    public boolean getRushHourActive() {
        return rushHourActive;
    }

    public void setRushHourActive(boolean rushHourActive) {
        this.rushHourActive = rushHourActive;
    }

    public boolean getHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public void setHeavyTrafficActive(boolean heavyTrafficActive) {
        this.heavyTrafficActive = heavyTrafficActive;
    }

    /**
     * Permission to edit the basic fare; it also makes the subtotal directly editable through
     * getSubTotalEditable.
     */
    public boolean getEditBasicFare() {
        return editBasicFare;
    }

    public void setEditBasicFare(boolean editBasicFare) {
        this.editBasicFare = editBasicFare;
    }

    public boolean getEditOtherFees() {
        return editOtherFees;
    }

    public void setEditOtherFees(boolean editOtherFees) {
        this.editOtherFees = editOtherFees;
    }

    public boolean getEditTip() {
        return editTip;
    }

    public void setEditTip(boolean editTip) {
        this.editTip = editTip;
    }

    /**
     * Other fees count in the subtotal only while this is true, and both the edit and the note
     * permissions need it too.
     */
    public boolean getOtherFeeActive() {
        return otherFeeActive;
    }

    public void setOtherFeeActive(boolean otherFeeActive) {
        this.otherFeeActive = otherFeeActive;
    }

    public boolean getTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    public boolean getMeetDriverActive() {
        return meetDriverActive;
    }

    public void setMeetDriverActive(boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }

    /**
     * Lets the driver add a note to other fees, but only while otherFeeActive is true.
     */
    public boolean getAddNote() {
        return addNote;
    }

    public void setAddNote(boolean addNote) {
        this.addNote = addNote;
    }

    /**
     * The toll fee counts in the subtotal while this is true; editing it also needs
     * tollFeeLimitDriverInputActive.
     */
    public boolean getTollFeeActive() {
        return tollFeeActive;
    }

    public void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public boolean getEditTax() {
        return editTax;
    }

    public void setEditTax(boolean editTax) {
        this.editTax = editTax;
    }

    public boolean getActualFare() {
        return actualFare;
    }

    public void setActualFare(boolean actualFare) {
        this.actualFare = actualFare;
    }

    public boolean getTrackingLog() {
        return trackingLog;
    }

    public void setTrackingLog(boolean trackingLog) {
        this.trackingLog = trackingLog;
    }

    public boolean getTravellerSignature() {
        return travellerSignature;
    }

    public void setTravellerSignature(boolean travellerSignature) {
        this.travellerSignature = travellerSignature;
    }

    public boolean getRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public boolean getShortTripChanged() {
        return shortTripChanged;
    }

    public void setShortTripChanged(boolean shortTripChanged) {
        this.shortTripChanged = shortTripChanged;
    }

    public boolean getOtherFeeLimitDriverInputActive() {
        return otherFeeLimitDriverInputActive;
    }

    public void setOtherFeeLimitDriverInputActive(boolean otherFeeLimitDriverInputActive) {
        this.otherFeeLimitDriverInputActive = otherFeeLimitDriverInputActive;
    }

    /**
     * Gates isEditTollFeeEnable together with tollFeeActive.
     */
    public boolean getTollFeeLimitDriverInputActive() {
        return tollFeeLimitDriverInputActive;
    }

    public void setTollFeeLimitDriverInputActive(boolean tollFeeLimitDriverInputActive) {
        this.tollFeeLimitDriverInputActive = tollFeeLimitDriverInputActive;
    }

    /**
     * Has no setter; editAdditionalService and getSubTotalValue both read it.
     */
    public boolean getServiceActive() {
        return serviceActive;
    }

    /**
     * The heavy-traffic flag, as opposed to getHeavyTraffic, which returns the fee.
     */
    public boolean isHeavyTraffic() {
        return isHeavyTraffic;
    }

    public void setHeavyTraffic(boolean heavyTraffic) {
        this.isHeavyTraffic = heavyTraffic;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setPending(boolean pending) {
        this.isPending = pending;
    }

    /**
     * These flags have no setters; Gson fills them.
     */
    public boolean isVipPassenger() {
        return isVipPassenger;
    }

    public boolean isFounderFund() {
        return isFounderFund;
    }

    public boolean isMarkupPrice() {
        return isMarkupPrice;
    }

    /**
     * Boxed, so a missing value stays null instead of 0.
     */
    public Integer getFirstRqPaymentType() {
        return firstRqPaymentType;
    }

    public Boolean getDispatchRideSharing() {
        return dispatchRideSharing;
    }

    /**
     * Null until the driver edits the basic fare; getBasicFare then returns this value.
     */
    public Double getBasicFareEdit() {
        return basicFareEdit;
    }

    public void setBasicFareEdit(Double basicFareEdit) {
        this.basicFareEdit = basicFareEdit;
    }

    public Double getAirportFeeEdit() {
        return airportFeeEdit;
    }

    public void setAirportFeeEdit(Double airportFeeEdit) {
        this.airportFeeEdit = airportFeeEdit;
    }

    public Double getMeetDriverFeeEdit() {
        return meetDriverFeeEdit;
    }

    public void setMeetDriverFeeEdit(Double meetDriverFeeEdit) {
        this.meetDriverFeeEdit = meetDriverFeeEdit;
    }

    /**
     * Read inline by getSubTotalValue and getSurchargeValue; setting it to 0.0 removes the
     * rush-hour amount from both, even when rushHour is not 0.
     */
    public Double getRushHourFeeEdit() {
        return rushHourFeeEdit;
    }

    public void setRushHourFeeEdit(Double rushHourFeeEdit) {
        this.rushHourFeeEdit = rushHourFeeEdit;
    }

    /**
     * The tech fee and booking fee edits are read inline by getSubTotalValue, with no separate
     * value getter.
     */
    public Double getTechFeeEdit() {
        return techFeeEdit;
    }

    public void setTechFeeEdit(Double techFeeEdit) {
        this.techFeeEdit = techFeeEdit;
    }

    public Double getBookingFeeEdit() {
        return bookingFeeEdit;
    }

    public void setBookingFeeEdit(Double bookingFeeEdit) {
        this.bookingFeeEdit = bookingFeeEdit;
    }

    /**
     * Overrides tax in getTaxValueBaseOnSubTotal, and so in getTotal(BookPreferences).
     */
    public Double getTaxEdit() {
        return taxEdit;
    }

    public void setTaxEdit(Double taxEdit) {
        this.taxEdit = taxEdit;
    }

    public Double getTipEdit() {
        return tipEdit;
    }

    public void setTipEdit(Double tipEdit) {
        this.tipEdit = tipEdit;
    }

    public Double getOtherFeesEdit() {
        return otherFeesEdit;
    }

    public void setOtherFeesEdit(Double otherFeesEdit) {
        this.otherFeesEdit = otherFeesEdit;
    }

    /**
     * Overrides promoAmount in getPromoValueBaseOnSubTotal; an edit of 0 cancels the server promo.
     */
    public Double getPromoAmountEdit() {
        return promoAmountEdit;
    }

    public void setPromoAmountEdit(Double promoAmountEdit) {
        this.promoAmountEdit = promoAmountEdit;
    }

    public Double getTollFeeEdit() {
        return tollFeeEdit;
    }

    public void setTollFeeEdit(Double tollFeeEdit) {
        this.tollFeeEdit = tollFeeEdit;
    }

    /**
     * Overrides serviceFee in getServiceFeeValue, and so in the subtotal.
     */
    public Double getServiceFeeEdit() {
        return serviceFeeEdit;
    }

    public void setServiceFeeEdit(Double serviceFeeEdit) {
        this.serviceFeeEdit = serviceFeeEdit;
    }

    /**
     * No calculation in this class reads grossEarning or markupDifference.
     */
    public Double getGrossEarning() {
        return grossEarning;
    }

    public void setGrossEarning(Double grossEarning) {
        this.grossEarning = grossEarning;
    }

    public Double getMarkupDifference() {
        return markupDifference;
    }

    public void setMarkupDifference(Double markupDifference) {
        this.markupDifference = markupDifference;
    }

    public CardModel getCreditInfo() {
        return creditInfo;
    }

    public void setCreditInfo(CardModel creditInfo) {
        this.creditInfo = creditInfo;
    }

    /**
     * Returns the list this receipt holds, so changes made to it change the receipt.
     */
    public List<ExtraDestination> getExtraDestination() {
        return extraDestination;
    }

    public void setExtraDestination(List<ExtraDestination> extraDestination) {
        this.extraDestination = extraDestination;
    }

    /**
     * Whether the driver may edit these depends on editAdditionalService.
     */
    public ArrayList<AdditionalService> getAdditionalServices() {
        return additionalServices;
    }

    public void setAdditionalServices(ArrayList<AdditionalService> additionalServices) {
        this.additionalServices = additionalServices;
    }

    /**
     * Has no setter; it is filled when the receipt is parsed.
     */
    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    /**
     * 1 when the subtotal was raised to the minimum fare, else 0 (stored as the isMinimum column).
     * Public so Kotlin screens can set it as a property.
     */
    public int isMinimum;

    /**
     * Returns the public field, so Java and Kotlin callers see the same value whichever way they
     * read it.
     */
    public int isMinimum() {
        return isMinimum;
    }

    /**
     * Sets the flag, not the minimum fare; see setMinimum(double).
     */
    public void setMinimum(int isMinimum) {
        this.isMinimum = isMinimum;
    }

    /** Booking fee switch, stored as an int; any non-zero value counts as on. */
    public boolean isBookingFeeActive() {
        // Only values above zero count as on: 1 gives true, while 0 and -1 give false.
        return bookingFeeActive > 0;
    }

    /** A food order (as opposed to mart or parcel delivery). */
    public boolean isFood() {
        // Calling equals on the constant keeps a null typeBooking from throwing; it gives false
        // instead.
        return Book.FOOD.equals(typeBooking);
    }

    /** The driver may edit additional services only when the services fee applies. */
    public boolean editAdditionalService() {
        // The same switch that adds the services fee in getSubTotalValue.
        return serviceActive;
    }

    // Values shown and edited on the payment screen: the driver's edit when there is one, else
    // the value the server computed.

    public double getBasicFare() {
        // Example: fare 10 with basicFareEdit 12 gives 12; with basicFareEdit null it gives 10.
        return basicFareEdit != null ? basicFareEdit : fare;
    }

    /**
     * Every getter down to getPromoValueBaseOnSubTotal follows the same rule: a non-null edit
     * wins, even 0.0, so an edit of 0 removes the item's server amount.
     */
    public double getAirportSurchargeValue() {
        return airportFeeEdit != null ? airportFeeEdit : airportSurcharge;
    }

    public double getMeetDriverFeeValue() {
        return meetDriverFeeEdit != null ? meetDriverFeeEdit : meetDriverFee;
    }

    public double getOtherFeesValue() {
        return otherFeesEdit != null ? otherFeesEdit : otherFees;
    }

    public double getServiceFeeValue() {
        return serviceFeeEdit != null ? serviceFeeEdit : serviceFee;
    }

    /**
     * Uses tax, not taxValue or taxFee.
     */
    public double getTaxValueBaseOnSubTotal() {
        return taxEdit != null ? taxEdit : tax;
    }

    public double getTipValue() {
        return tipEdit != null ? tipEdit : tip;
    }

    public double getTollFeeValue() {
        return tollFeeEdit != null ? tollFeeEdit : tollFee;
    }

    /**
     * Subtracted in getTotal(BookPreferences) with no switch, unlike tax and tip.
     */
    public double getPromoValueBaseOnSubTotal() {
        return promoAmountEdit != null ? promoAmountEdit : promoAmount;
    }

    /** Sum of the fare items that are switched on, before tax, tip and promo. */
    public double getSubTotalValue() {
        // The basic fare always counts; it has no switch.
        double sum = getBasicFare();
        if (airportActive) sum += getAirportSurchargeValue();
        if (meetDriverActive) sum += getMeetDriverFeeValue();
        // Example: fare 10, airportActive with a surcharge of 5, and rushHourActive with
        // rushHourFeeEdit 0 and rushHour 3 gives 10 + 5 + 0 = 15.
        if (rushHourActive) sum += rushHourFeeEdit != null ? rushHourFeeEdit : rushHour;
        // Heavy traffic needs both flags and has no edit value.
        if (heavyTrafficActive && isHeavyTraffic) sum += heavyTraffic;
        if (otherFeeActive) sum += getOtherFeesValue();
        if (tollFeeActive) sum += getTollFeeValue();
        if (techFeeActive) sum += techFeeEdit != null ? techFeeEdit : techFee;
        // The booking fee counts only for a positive bookingFeeActive.
        if (isBookingFeeActive()) sum += bookingFeeEdit != null ? bookingFeeEdit : bookingFee;
        if (serviceActive) sum += getServiceFeeValue();
        return sum;
    }

    /** The heavy-traffic fee when it applies to this trip, else 0. */
    public double getHeavyTrafficValue() {
        // The same condition as the heavy-traffic step of getSubTotalValue.
        return heavyTrafficActive && isHeavyTraffic ? heavyTraffic : 0;
    }

    /** The rush-hour surcharge (as edited by the driver) when it applies, else 0. */
    public double getSurchargeValue() {
        // Matches the rush-hour step of getSubTotalValue, with the edit included.
        return rushHourActive ? (rushHourFeeEdit != null ? rushHourFeeEdit : rushHour) : 0;
    }

    /**
     * The amount to collect now: the subtotal, plus tax and tip when they apply, less the promo,
     * never below zero; rounded the way the fleet rounds this currency (2 decimals, half-up by
     * default).
     */
    public double getTotal(BookPreferences preferences) {
        // Starts from the stored subTotal field, not from getSubTotalValue(). Example: subTotal
        // 20, tax 1.5, tip 3 and promo 5, with both switches on, gives 20 + 1.5 + 3 - 5 = 19.5.
        double amount = subTotal;
        if (taxActive) amount += getTaxValueBaseOnSubTotal();
        if (tipActive) amount += getTipValue();
        amount -= getPromoValueBaseOnSubTotal();
        // Example: subTotal 4 with a promo of 10 gives -6, which is clamped to 0.
        if (amount < 0) amount = 0;
        // Without preferences, roundWithMode gets 2 digits and a null mode.
        int digits = preferences != null ? preferences.getDigits() : 2;
        String mode = preferences != null ? preferences.getMode() : null;
        return CurrencyFormatter.INSTANCE.roundWithMode(amount, digits, mode);
    }

    /** The subtotal can be typed in directly only when the basic fare is editable. */
    public boolean getSubTotalEditable() {
        // The same flag as isEditBasicFareEnable.
        return editBasicFare;
    }

    public boolean isEditBasicFareEnable() {
        return editBasicFare;
    }

    /**
     * Editing needs the item switched on as well as the edit permission; tip, tax and other fees
     * all follow this rule.
     */
    public boolean isEditTipEnable() {
        return tipActive && editTip;
    }

    public boolean isEditTaxEnable() {
        return taxActive && editTax;
    }

    public boolean isEditOtherFeesEnable() {
        return otherFeeActive && editOtherFees;
    }

    /**
     * The other-fees note needs the same switch as the fee itself.
     */
    public boolean isEditOtherFeesNote() {
        return otherFeeActive && addNote;
    }

    /**
     * Toll editing is gated by the driver input limit switch, not by a separate edit flag.
     */
    public boolean isEditTollFeeEnable() {
        return tollFeeActive && tollFeeLimitDriverInputActive;
    }

    /**
     * Checks only heavyTrafficActive and not isHeavyTraffic, so the field can be editable while
     * the fee does not count in the subtotal.
     */
    public boolean isEditHeavyTrafficEnable() {
        return heavyTrafficActive;
    }

}
