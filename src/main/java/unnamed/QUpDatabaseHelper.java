/*
 * Manages an encrypted SQLCipher database file. The constructor fixes the file name and schema
 * version, and the open helper calls onCreate on a new file, or onUpgrade or onDowngrade when the
 * stored version differs. Six tables (User, the four location and tracking tables, and device) are
 * created with IF NOT EXISTS, kept across version changes and then passed through ensureTables.
 * The other fifteen are dropped and recreated, so their rows are lost. clearSettings and
 * clearAllTables empty tables but leave the schema as it is.
 */
package unnamed;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class QUpDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Held only in this private static field; the Companion type has no fields or methods of its
     * own.
     */
    private static final Companion INSTANCE = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        /**
         * The marker argument is ignored; this overload just delegates to the no-argument
         * constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Works on the database passed in rather than opening its own. The where clause "1" is true
     * for every row, so each delete empties its table but keeps the table and its columns.
     */
    public final void clearSettings(SQLiteDatabase db) {
        db.delete("UserSetting", "1", null);
        db.delete("FleetSetting", "1", null);
    }

    /**
     * Opens the database through getWritableDb and empties 20 tables one after another. device is
     * the only table createTables builds that this leaves alone, so its row survives the call. The
     * deletes run without a surrounding transaction, so an exception partway through leaves the
     * earlier tables already empty.
     */
    public final void clearAllTables() {
        SQLiteDatabase writableDb = getWritableDb();
        writableDb.delete("FleetSetting", "1", null);
        writableDb.delete("UserSetting", "1", null);
        writableDb.delete("User", "1", null);
        writableDb.delete("LocationTrack", "1", null);
        writableDb.delete("LocationTrackOTW", "1", null);
        writableDb.delete("trackBooks", "1", null);
        writableDb.delete("trackLocation", "1", null);
        writableDb.delete("Banner", "1", null);
        writableDb.delete("Book", "1", null);
        writableDb.delete("Message", "1", null);
        writableDb.delete("FleetInfo", "1", null);
        writableDb.delete("PaymentMethod", "1", null);
        writableDb.delete("Currencies", "1", null);
        writableDb.delete("CurrenciesFleet", "1", null);
        writableDb.delete("CurrenciesCompleted", "1", null);
        writableDb.delete("Operation", "1", null);
        writableDb.delete("Vehicle", "1", null);
        writableDb.delete("VehiclePlate", "1", null);
        writableDb.delete("Receipt", "1", null);
        writableDb.delete("Trip", "1", null);
    }

    /**
     * Called by onCreate on an empty file, and by the version callbacks right after dropTables.
     * The first six statements use IF NOT EXISTS and skip tables that are still present. The other
     * fifteen use plain CREATE TABLE, which throws if the table exists, so those tables must have
     * been dropped first.
     */
    public final void createTables(SQLiteDatabase db) {
        // The column list comes from UserSchema.columns(), the same string ensureTables passes for
        // User.
        db.execSQL("CREATE TABLE IF NOT EXISTS User (" + UserSchema.INSTANCE.columns() + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS LocationTrack (trackingBookId TEXT,provider TEXT,trackingLocationLat DOUBLE,trackingLocationLon DOUBLE, accuracy DOUBLE, altitude DOUBLE, time LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS LocationTrackOTW (trackingBookIdOTW TEXT, trackingLocationLatOTW DOUBLE, trackingLocationLonOTW DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS trackBooks (books TEXT, status TEXT, location TEXT, time LONG)");
        db.execSQL("CREATE TABLE IF NOT EXISTS trackLocation (isInChina LONG, lat DOUBLE, lng DOUBLE,provider TEXT,accuracy DOUBLE,altitude DOUBLE,time LONG)");
        // ringtone is declared DEFAULT 1, so a device row inserted without that column stores 1;
        // every other column without a value stays NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS device (Queue_index INTEGER,urlDispatch TEXT, server_name TEXT, server_image TEXT,remided INTEGER, app_rv_rm TEXT, fleetId TEXT,  server_sign_up_new TEXT, server_sign_up TEXT, expiredToken LONG, expire LONG, userName TEXT, phone_number TEXT, country TEXT,is_config_change INTEGER, isActive INTEGER, termModel TEXT,FCountry TEXT,signUpModule TEXT,fleetToken TEXT,FCountryCode TEXT,guideNum INTEGER,client_secret TEXT,tokenMapProvider TEXT, p_setting INTEGER, showSignUpLink INTEGER,notifyMarket INTEGER,card_ID TEXT,server_report TEXT, zones TEXT, bookOffTime TEXT, tokenResponse TEXT,expiredAccessToken LONG,SOSNumber TEXT, notifyStatus INTEGER,p_reg_by INTEGER,toggle_password INTEGER, p_verify INTEGER,swStatus INTEGER,reset_config INTEGER,autoRegister INTEGER,ringtone INTEGER DEFAULT 1,server_menu_api TEXT,server_sign_up_completed TEXT,server_location TEXT,globalZones TEXT)");
        db.execSQL("CREATE TABLE Banner(applyTo TEXT,banners TEXT)");
        db.execSQL("CREATE TABLE Book(bookId TEXT,requestId TEXT,remainingAmount DOUBLE,fleetId TEXT,psgFleetId TEXT,isArrived TEXT,arriving TEXT,first_name TEXT,preMode TEXT,pickUpTime TEXT,duration LONG,time_update_duration LONG,receivedTime LONG,canceled INTEGER,rank INTEGER,tripId TEXT,paymentType INTEGER,typeRate INTEGER,vehicleType TEXT,note TEXT,offerInterval TEXT,p_address TEXT,p_address_detail TEXT,p_zone_id TEXT,p_lat DOUBLE,totalWithoutPromo DOUBLE,basicFare DOUBLE,estimate DOUBLE,etaDistance DOUBLE,dispatchRideSharing INTEGER,p_lng DOUBLE,p_zip_code TEXT,p_timezone TEXT,psgName TEXT,psgPhone TEXT,psgVoip TEXT,currencyISO TEXT,hourly INTEGER,tip DOUBLE,type INTEGER,typeMode INTEGER,pricingType INTEGER,luggageNumber TEXT,paxNumber TEXT,psgAvatar TEXT,status TEXT,packageRateName TEXT,isAssignedJob TEXT,bookFrom TEXT,isStartTrip TEXT,reservation TEXT,airline TEXT,flightNumber TEXT,isDispatchImmediate TEXT,departuretime LONG,arrivaltime LONG,creditInfo TEXT,d_address TEXT,d_address_detail TEXT,d_lat DOUBLE,d_lng DOUBLE,durationCountdownNoshow INTEGER,d_zip_code TEXT,psgUserId TEXT,ident TEXT,extraDestination TEXT,distance DOUBLE,h_address TEXT,h_lat DOUBLE,h_lng DOUBLE,h_zip_code TEXT,h_city TEXT,faFlightId TEXT,etaFare TEXT,isShortTrip INTEGER,shareTimeout INTEGER,shareLocationLat DOUBLE,goods_photo TEXT,recipient_photo TEXT,shareLocationLng DOUBLE,shareLocation INTEGER, pickUpOrder INTEGER,dropOffOrder INTEGER,superHelper INTEGER,instructions TEXT,promoCustomerType TEXT,delivery_info TEXT,isShowNavigate INTEGER,arrived LONG,service_active INTEGER,additional_services TEXT,latPickUp DOUBLE,lonPickUp DOUBLE,promoValue TEXT,is_airline INTEGER,jobType TEXT,showFare INTEGER, grossEarning DOUBLE, createdTime TEXT, droppedOffTime TEXT, bookType INTEGER,puPoints TEXT, doPoints TEXT, isMultiPoints TEXT)");
        db.execSQL("CREATE TABLE Message(bookId TEXT,messageID TEXT,translated INTEGER,translatedMessage TEXT,m_firstName TEXT,M_lastName TEXT,M_senderAppType TEXT,message TEXT,isSender INTEGER,m_status INTEGER,time TEXT)");
        db.execSQL("CREATE TABLE FleetInfo(fleetId TEXT,name TEXT,unitDistance TEXT,accept TEXT,driverAppAlert DOUBLE,staticKeyQUp TEXT,phone TEXT,maskedPhoneNumber TEXT,licensePlate TEXT,format24Hour TEXT,staticKey TEXT,multiGateway TEXT,rounding TEXT,forceOpen TEXT,carHailing TEXT,referralDomain TEXT,hardwareMeter TEXT,standInQueue TEXT,editAvatar TEXT,multipleOptions INTEGER,A_value INTEGER,forceOpenValue INTEGER,contactLessChange INTEGER,allowCreateBookingEstimateGtBalance INTEGER,maxDispatchDistance DOUBLE,SMSMarketing TEXT,referralModel TEXT,referralInfoModel TEXT,referralActive TEXT,A_isLimited TEXT,googleAddress INTEGER,switchMap INTEGER,showEnterCard TEXT,driverSettlement TEXT,googleKey TEXT,generalSetting TEXT,minimumByCurrencies TEXT,warningByCurrencies TEXT,maxTransferByCurrencies TEXT,SOSDefault TEXT,heatMap TEXT,noShow TEXT,paymentLimit TEXT,founderFundSetting TEXT,UrlFounderFund TEXT,maximumBookAhead INTEGER,cashExcessFlow TEXT,documentMenu TEXT,drvRating INTEGER,banking_setting TEXT,cash_wallet_setting TEXT,cancelWOD TEXT,drvCallPaxBookConfirmReservation TEXT,voip TEXT,faceMaskAuth TEXT,playbackSetting TEXT,aboutSetting TEXT,enableTransactionFee TEXT,logo TEXT,website TEXT,localNotify TEXT,enableDriverDeduc TEXT,default_screen TEXT,marketplace_fleet INTEGER,showPromo INTEGER,intercityActive INTEGER,transportActive INTEGER,delivery_fleet INTEGER,referralEnable INTEGER, eventSetting TEXT,translation_setting TEXT,appShortcuts TEXT,food_fleet INTEGER, mart_fleet INTEGER,allowDrvTopupPaxViaCreditWallet INTEGER, serviceTypes TEXT,fleet_emailsupport TEXT, FLEET_supportSocial TEXT, dispatchingScreenMode INTEGER, tollFeePayTo INTEGER, airportPayTo INTEGER, meetDriverPayTo INTEGER, showFare INTEGER, drvApp TEXT)");
        db.execSQL("CREATE TABLE PaymentMethod(P_type TEXT,P_gateway TEXT,p_support_methods TEXT,chargeExtraType TEXT,chargeExtraAmount DOUBLE,p_require_email INTEGER,p_require_name INTEGER,p_zipCode INTEGER,P_isActive INTEGER,p_drvApp INTEGER, p_iconUrl TEXT, p_useCheckoutPage INTEGER)");
        db.execSQL("CREATE TABLE Currencies(C_symbol TEXT,C_iso TEXT)");
        db.execSQL("CREATE TABLE CurrenciesFleet(C_symbol_fleet TEXT,C_iso_fleet TEXT)");
        db.execSQL("CREATE TABLE CurrenciesCompleted(C_symbol TEXT,C_iso TEXT)");
        db.execSQL("CREATE TABLE Operation(queueInfo TEXT,TIME_ZONE TEXT,STATUS INTEGER,LIKED INTEGER,DISLIKED INTEGER,V_TYPE TEXT,V_VEHICLE_ID TEXT,V_PLATE_NUMBER TEXT,V_HW_METER TEXT, s_shiftId TEXT,s_name TEXT,s_full INTEGER,s_Mon TEXT,s_Tue TEXT,s_Wed TEXT,s_Thu TEXT,s_Fri TEXT,evpExpiryDate TEXT,evpNumber TEXT,s_Sat TEXT,s_Sun TEXT,rating TEXT,queueId TEXT,joined_queue TEXT,position TEXT,time LONG,time_update_duration LONG,V_VEHICLE_NUMBER TEXT)");
        db.execSQL("CREATE TABLE Vehicle(ty TEXT,di TEXT,hidePaymentMethod TEXT, hideDesRV TEXT,travelMode TEXT, carHailing TEXT,maxPassengers INTEGER, etaBeforeAccept TEXT, etaAfterAccept TEXT,  marketplace TEXT, intercity TEXT,hideDesOD TEXT, hp TEXT,delivery TEXT,bNb TEXT, bLb TEXT ,food TEXT, mart TEXT, hideFareDuringStreetHailing TEXT)");
        db.execSQL("CREATE TABLE VehiclePlate(vp_id TEXT, vp_plate_number TEXT, vp_type TEXT,VP_VEHICLE_NUMBER TEXT)");
        db.execSQL("CREATE TABLE FleetSetting(fleetId TEXT,vehicleType INTEGER,fareFlat INTEGER,fleetFare INTEGER,fleetInfo INTEGER,fareLocation INTEGER,fareNormal INTEGER)");
        db.execSQL("CREATE TABLE UserSetting(userInfo INTEGER,operation INTEGER,maskedPhoneNumber INTEGER,version TEXT,inbox INTEGER,inboxExpire LONG)");
        db.execSQL("CREATE TABLE Receipt(bookId TEXT,completedTime TEXT,total DOUBLE,distanceTour DOUBLE,serviceFee DOUBLE,dynamicSurcharge DOUBLE,fare DOUBLE,tip DOUBLE,taxValue DOUBLE,techFeeType TEXT,techFeeValue DOUBLE,airportSurcharge DOUBLE,rushHour DOUBLE,totalCharged DOUBLE,heavyTraffic DOUBLE,partnerCommissionType TEXT,partnerCommissionValue DOUBLE,promoCode TEXT,carTypeService TEXT,couponType TEXT,promoAmount DOUBLE,authAmount DOUBLE,couponValue DOUBLE,paidBy TEXT,bookFrom TEXT, TEXT,createdTime TEXT,customerName TEXT,customerFirstName TEXT,customerLastName TEXT,receiptComment TEXT,token TEXT,paymentStatus TEXT,transactionStatus TEXT,creditInfo TEXT,pickup TEXT,destination TEXT,exDestination TEXT,currencyISO TEXT,paymentType INTEGER,airportActive INTEGER,taxActive INTEGER,bookingFeeActive INTEGER,heavyTrafficActive INTEGER,isHeavyTraffic INTEGER,travellerSignature INTEGER,rating INTEGER,trackingLog INTEGER,subTotal DOUBLE,tax DOUBLE,techFee DOUBLE,addOnPrice DOUBLE,editBasicFare INTEGER,editTip INTEGER,editOtherFees INTEGER,otherFeeDetail TEXT,typeBooking TEXT,pricingType INTEGER,otherFeeActive INTEGER,otherFee DOUBLE,shortTripChanged INTEGER,isPending INTEGER,rushHourActive INTEGER,minimum DOUBLE,psgEmail TEXT,approvalCode TEXT,techFeeActive INTEGER,meetDriverActive INTEGER,isMinimum INTEGER,tollFeeLimitActive INTEGER,otherFeeLimitActive INTEGER,tollFeeLimit DOUBLE,otherFeeLimit DOUBLE,surchargeParam DOUBLE,meetDriverFee DOUBLE,tipActive INTEGER,bookingFee DOUBLE,taxFee DOUBLE,tipFee DOUBLE,remainingAmount DOUBLE,actualFare INTEGER,canceller TEXT,paxAvatar TEXT,surchargeFee DOUBLE,surchargeType TEXT,editTax INTEGER,addNote INTEGER,otherFeesDetails TEXT,tollFeeActive INTEGER,tollFee DOUBLE,qrImage TEXT,qrName TEXT,promoCustomerType TEXT, bookingNotes TEXT, itemValue DOUBLE,maximumPromoValue DOUBLE,totalOrder DOUBLE,basicFareEdit TEXT,airportFeeEdit TEXT,meetDriverFeeEdit TEXT,rushHourFeeEdit TEXT,techFeeEdit TEXT,bookingFeeEdit TEXT,taxEdit TEXT,tipEdit TEXT,otherFeesEdit TEXT,promoAmountEdit TEXT,tollFeeEdit TEXT,serviceFeeEdit TEXT,grossEarning TEXT,additionalServices TEXT,markupDifference TEXT)");
        db.execSQL("CREATE TABLE Trip(tripType TEXT,routeNumber INTEGER,status INTEGER,estimate TEXT,realTrip TEXT,tripId TEXT,driverId TEXT,routeFromZoneName TEXT,routeToZoneName TEXT,pickupTime TEXT,routeFromZoneId TEXT,routeToZoneId TEXT,route TEXT,startTime TEXT,seats INTEGER,luggage INTEGER,bookedSeats INTEGER,requiredSeats INTEGER,availableSeats INTEGER,availableLuggage INTEGER,currencyISO TEXT,bookings TEXT,timezone TEXT)");
    }

    /**
     * Drops exactly the fifteen tables that createTables builds without IF NOT EXISTS. The other
     * six, including User and device, keep their rows. IF EXISTS stops the call from failing when
     * one of these tables is missing.
     */
    public final void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Banner");
        db.execSQL("DROP TABLE IF EXISTS Book");
        db.execSQL("DROP TABLE IF EXISTS Message");
        db.execSQL("DROP TABLE IF EXISTS FleetInfo");
        db.execSQL("DROP TABLE IF EXISTS PaymentMethod");
        db.execSQL("DROP TABLE IF EXISTS Currencies");
        db.execSQL("DROP TABLE IF EXISTS CurrenciesFleet");
        db.execSQL("DROP TABLE IF EXISTS CurrenciesCompleted");
        db.execSQL("DROP TABLE IF EXISTS Operation");
        db.execSQL("DROP TABLE IF EXISTS Vehicle");
        db.execSQL("DROP TABLE IF EXISTS VehiclePlate");
        db.execSQL("DROP TABLE IF EXISTS FleetSetting");
        db.execSQL("DROP TABLE IF EXISTS UserSetting");
        db.execSQL("DROP TABLE IF EXISTS Receipt");
        db.execSQL("DROP TABLE IF EXISTS Trip");
    }

    /**
     * Opens or creates the file through SQLCipher with the fixed passphrase in the call. On this
     * call the open helper may first run onCreate or a version callback, and only then returns the
     * handle.
     */
    public final SQLiteDatabase getWritableDb() {
        SQLiteDatabase writableDatabase = getWritableDatabase("YOUR_DATABASE_PASSWORD");
        return writableDatabase;
    }

    /**
     * Runs after createTables for the six tables that survive a version change, passing each table
     * name and its column list to TableMigrator.migrate. The lists are the same strings that
     * createTables uses. Changing a column in only one place leaves the two paths describing
     * different schemas.
     */
    public final void ensureTables(SQLiteDatabase db) {
        TableMigrator.INSTANCE.migrate(db, "User", UserSchema.INSTANCE.columns());
        TableMigrator.INSTANCE.migrate(db, "LocationTrack",
                "trackingBookId TEXT,provider TEXT,trackingLocationLat DOUBLE,trackingLocationLon DOUBLE, accuracy DOUBLE, altitude DOUBLE, time LONG");
        TableMigrator.INSTANCE.migrate(db, "LocationTrackOTW",
                "trackingBookIdOTW TEXT, trackingLocationLatOTW DOUBLE, trackingLocationLonOTW DOUBLE");
        TableMigrator.INSTANCE.migrate(db, "trackBooks", "books TEXT, status TEXT, location TEXT, time LONG");
        TableMigrator.INSTANCE.migrate(db, "trackLocation",
                "isInChina LONG, lat DOUBLE, lng DOUBLE,provider TEXT,accuracy DOUBLE,altitude DOUBLE,time LONG");
        TableMigrator.INSTANCE.migrate(db, "device",
                "Queue_index INTEGER,urlDispatch TEXT, server_name TEXT, server_image TEXT,remided INTEGER, app_rv_rm TEXT, fleetId TEXT,  server_sign_up_new TEXT, server_sign_up TEXT, expiredToken LONG, expire LONG, userName TEXT, phone_number TEXT, country TEXT,is_config_change INTEGER, isActive INTEGER, termModel TEXT,FCountry TEXT,signUpModule TEXT,fleetToken TEXT,FCountryCode TEXT,guideNum INTEGER,client_secret TEXT,tokenMapProvider TEXT, p_setting INTEGER, showSignUpLink INTEGER,notifyMarket INTEGER,card_ID TEXT,server_report TEXT, zones TEXT, bookOffTime TEXT, tokenResponse TEXT,expiredAccessToken LONG,SOSNumber TEXT, notifyStatus INTEGER,p_reg_by INTEGER,toggle_password INTEGER, p_verify INTEGER,swStatus INTEGER,reset_config INTEGER,autoRegister INTEGER,ringtone INTEGER DEFAULT 1,server_menu_api TEXT,server_sign_up_completed TEXT,server_location TEXT,globalZones TEXT");
    }

    public QUpDatabaseHelper(Context context) {
        // Sets the file name and schema version 465305. Opening a file stored with any other
        // version number goes through onUpgrade or onDowngrade.
        super(context, "QUpEncrypt.db", null, 465305);
    }

    @Override // net.sqlcipher.database.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        // A new file gets the whole schema in one pass; nothing needs dropping or migrating yet.
        createTables(db);
    }

    @Override // net.sqlcipher.database.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Order matters here. dropTables must run before createTables, or the plain CREATE TABLE
        // statements throw on tables that still exist. ensureTables comes last, so the kept tables
        // exist before they are migrated. oldVersion and newVersion are never read, so every
        // upgrade rebuilds the same way.
        dropTables(db);
        createTables(db);
        ensureTables(db);
    }

    @Override // net.sqlcipher.database.SQLiteOpenHelper
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Repeats onUpgrade step for step, so moving to a lower version also empties the fifteen
        // dropped tables and runs ensureTables on the six kept ones.
        dropTables(db);
        createTables(db);
        ensureTables(db);
    }
}
