// Stand-in for the fleet's back end: the in-memory state (fleets, drivers, bookings, wallets,
// inbox, queues, intercity routes, uploads) and the rules that change it. Nothing is persisted;
// a restart brings back the seed below. See server.js for the protocol.
'use strict';
const crypto = require('crypto');

const now = () => Date.now();
const iso = (t = now()) => new Date(t).toISOString();
const newId = (prefix) => prefix + crypto.randomBytes(6).toString('hex');
let bookSeq = 1000;

// Great-circle distance in metres between two [lng, lat] points.
function distance(a, b) {
  if (!a || !b) return 0;
  const R = 6371000, rad = (d) => (d * Math.PI) / 180;
  const dLat = rad(b[1] - a[1]), dLng = rad(b[0] - a[0]);
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(rad(a[1])) * Math.cos(rad(b[1])) * Math.sin(dLng / 2) ** 2;
  return 2 * R * Math.asin(Math.sqrt(h));
}
const round2 = (x) => Math.round(x * 100) / 100;

const state = {
  fleets: new Map(),      // fleetId -> fleet
  drivers: new Map(),     // userId -> driver
  tokens: new Map(),      // access token -> { userId, expires }
  bookings: new Map(),    // bookId -> booking (server shape, see bookingJson)
  passengers: new Map(),  // userId -> passenger (for wallet top-ups, chat, referral)
  chats: new Map(),       // bookId -> [message]
  uploads: new Map(),     // id -> { mime, data, name }
  intercityTrips: new Map(),
  shortLinks: new Map(),
  logLevels: new Map([['*', 4]]), // device -> android.util.Log priority; '*' for every other device
};

// Departures are wall-clock times in the trips' zone (makeAddress): Asia/Ho_Chi_Minh keeps UTC+7 all year.
const zonedTime = (date, time) => new Date(`${date}T${time}:00+07:00`);
const zoneClock = (t) => iso(Date.parse(t) + 7 * 3600e3); // "yyyy-MM-ddTHH:mm..." as the zone's clock reads

function makeAddress(address, lng, lat, zoneName) {
  return { address, geo: [lng, lat], zipCode: '', timezone: 'Asia/Ho_Chi_Minh', zoneName: zoneName || 'Central' };
}

// ---------------------------------------------------------------------------------------------
// Seed: one fleet "demo" with one driver "driver1"/"password", a few passengers, queues, routes,
// bookings waiting for a driver, an inbox and wallets. Everything below is ordinary state.
// ---------------------------------------------------------------------------------------------
function seed(center) {
  const [lng, lat] = center;
  const off = (dx, dy) => [round6(lng + dx), round6(lat + dy)];
  const fleet = {
    fleetId: 'demo',
    name: 'Demo Cabs',
    phone: '+10000000000',
    currencyISO: 'USD',
    currencySymbol: '$',
    unitDistance: 'km',
    carHailing: true,
    intercity: true,
    sosNumber: '112',
    menuToken: newId('mt'),
    mapToken: newId('mp'),    // the map provider's token (fleet info, getTokenMapProvider)
    clientId: 'driver_app_demo',
    clientSecret: newId('cs'),
    minAppVersion: 0,
    rates: { base: 2.5, perKm: 1.2, perMinute: 0.25, minimum: 5, taxPercent: 8, techFee: 0.5, commissionPercent: 15 },
    noShowCountdown: 300,     // seconds a driver waits before a no-show is allowed
    offerInterval: 30,        // seconds an offer stays open
    groupOffers: 3,           // offers one driver may hold at once (a dispatch group)
    minStartReservation: 60,  // minutes before pick-up a reservation may be started
    lowDeposit: 10,
    zones: [
      { _id: 'zone-central', name: 'Central', geo: off(0, 0) },
      { _id: 'zone-airport', name: 'Airport', geo: off(-0.04, 0.04), sosNumber: '113' },
    ],
    queues: [
      { _id: 'q-airport', name: 'Airport taxi rank', geo: off(-0.04, 0.04), range: 5, radius: 3000, drivers: [], autoJoin: true },
      { _id: 'q-station', name: 'Central station', geo: off(0.01, -0.005), range: 3, radius: 2000, drivers: [] },
    ],
    routes: [],
    banners: [
      { _id: 'b1', type: 'home', imageUrl: '/uploads/banner1.png', url: '', duration: 5, title: 'Welcome to Demo Cabs' },
    ],
    about: { driver: { contentFrom: 'customized', email: 'support@demo.invalid', site: 'https://demo.invalid', enablePhone: true, phone: ['+10000000000'], htmlUrl: '', url: '',
      content: 'Demo Cabs driver app, served by the local stand-in server.' } },
    inbox: [],
    // Trip-count challenges shown on the events pages (progress counts completed trips).
    events: [{ _id: 'ev1', name: 'Weekend challenge', description: 'Complete 10 trips this week', target: 10, reward: 20 }],
    menus: new Map(),
    referral: { enable: true, amount: 5, content: 'Ride with Demo Cabs using my code {code}' },
    dispatchAssociates: [],
    banks: [{ bankName: 'Demo National Bank', bankCode: 'DNB' }, { bankName: 'Harbour Savings', bankCode: 'HSB' }],
    heatmapRadius: 0.01,
    services: [{ _id: 'svc-child', name: 'Child seat', fee: 2, type: 'optional' }, { _id: 'svc-pet', name: 'Pet', fee: 3, type: 'optional' }],
    vehicleTypes: [{ _id: 'vt-sedan', name: 'Sedan', seats: 4 }, { _id: 'vt-van', name: 'Van', seats: 7 }],
    // The app's settings, sent with each login (settingsJson); POST /dev/fleet {settings: {...}} changes them.
    // radius 1 turns on the main screen's setting prompts (overlay, permissions, background); off here, as no
    // emulated device grants the overlay and every start would open them.
    settings: {
      general: { unitDistance: 'km', format24Hour: true, currencyISO: 'USD', queueEnabled: true, bannerEnabled: true,
        licensePlateEnabled: true, intercityDayCount: 7, supportEmail: 'support@demo.invalid', supportPhone: '+10000000000', paymentEnabled: true, cashEnabled: true, documentEnabled: true, supportEnabled: true,
        emergencyEnabled: true, balanceCheckEnabled: true, intercitySeatsShown: true, preferredInterval: 30, preferredMinSeats: 1,
        preferredTimeFrom: '06:00', preferredTimeTo: '22:00', reservationEnabled: true, reservationVehicleTypes: ['Sedan', 'Van'],
        mapEnabled: true, heatMapHint: true, walletEnabled: true, voipEnabled: true, radius: 0, askPermissionSetting: true,
        askBackgroundSetting: true, termsUrl: 'https://demo.invalid/terms', privacyUrl: 'https://demo.invalid/privacy', countryCode: 'US' },
      // a closed banner shows again after 5 minutes, at most 3 more times
      preferences: { displayBannerAgainAfter: 5, displayBannerAgainAfterType: 'min', stopDisplayBannerAfter: 3 },
      // how a street-hailed trip may be completed
      gatewayConfigs: [{ type: 'cash', isActive: true }, { type: 'fleetCard', isActive: false }],
      referral: { isActive: true, domain: '' },
      maskFace: { isTurnOnVerify: false, needToVerify: { startReservation: false }, timeRangeToVerify: 720, isForce: false },
      about: { content: 'Demo Cabs driver app, served by the local stand-in server.', website: 'https://demo.invalid' },
      companyDisplay: { showCompanyInfo: true },
      incentive: { availableOnDrv: true, urlOfDrv: 'events' },
      transfer: { enable: true, cashToCredit: { enable: true }, cashToBank: { enable: true } },
      banking: { enable: true, allowDrvUpdateBanking: true },
      referralProgram: { isActive: true, isExpired: false, expiryDate: '' },
      gateways: [{ gateway: 'Stripe', type: 'credit', drvApp: true }, { gateway: 'GCash', type: 'Wallet', drvApp: true }],
      cardTypes: [{ type: 'credit', gateway: 'Stripe', isActive: true }, { type: 'Wallet', gateway: 'GCash', isActive: true }],
      gatewayConfig: { gateway: 'Stripe', type: 'credit', isActive: true, zipCodeShow: false, requireName: true, requireEmail: false, useCheckoutPage: false },
      stripeKeys: { publicKey: 'pk_standin', testPublicKey: 'pk_test_standin' },
      shift: { isActive: true, applyCountDown: true, countdownDuration: 5 },
      creditWallets: [{ currencyISO: 'USD', value: 100 }], // the most one customer top up may be
      referralInfo: { isActive: true, isDistributeIncentiveToDriver: true, distributeIncentiveToDriver: { endDate: '2099-12-31T00:00:00.000Z' },
        firstPackage: { passenger: { type: 'amount', valueByCurrencies: [{ currencyISO: 'USD', value: 5 }] }, promos: [{ promoCode: 'RIDE25' }] } },
      // The fleet's job list: app shortcuts (icon: a drawable of the app), each for drivers ("drv") or passengers ("pax").
      jobs: [{ _id: 'job-credit', name: 'Credit wallet', icon: 'ic_wallet', action: 'coastcabd://wallet?type=credit', available: 'drv', sortNumber: 1 },
        { _id: 'job-cash', name: 'Cash wallet', icon: 'ic_to_wallet', action: 'coastcabd://wallet?type=cash', available: 'drv', sortNumber: 2 },
        { _id: 'job-ride', name: 'Book a ride', icon: 'ic_menu_trips', action: 'https://demo.invalid/book', available: 'pax', sortNumber: 0 }],
    },
  };
  // Intercity routes: each direction has a RouteSetting (distance, price per seat, weekly
  // schedule: dayOfWeek 0 = Sunday .. 6, departure hours).
  const weekly = (hours) => [0, 1, 2, 3, 4, 5, 6].map((dayOfWeek) => ({ dayOfWeek, times: hours.map((hour) => ({ hour })) }));
  const setting = (km, price, seats, luggage, hours) => ({ distance: km, pricePerSeat: [{ currencyISO: 'USD', value: price }], schedules: weekly(hours), seats, luggage });
  fleet.routes.push(
    { _id: 'r1', routeNumber: 1, firstLocation: { name: 'Central', geo: off(0, 0) }, secondLocation: { name: 'Harbour Town', geo: off(0.6, 0.4) },
      routeOneSetting: setting(79, 15, 4, 2, ['08:00', '12:00', '17:00']), routeTwoSetting: setting(79, 15, 4, 2, ['09:30', '14:00', '19:00']) },
    { _id: 'r2', routeNumber: 2, firstLocation: { name: 'Central', geo: off(0, 0) }, secondLocation: { name: 'Hill Village', geo: off(-0.5, 0.7) },
      routeOneSetting: setting(95, 20, 6, 4, ['07:00', '15:00']), routeTwoSetting: setting(95, 20, 6, 4, ['10:00', '18:00']) },
  );
  fleet.menus.set('menu-1', {
    _id: 'menu-1', name: 'Corner Deli',
    categories: [
      { _id: 'c1', name: 'Sandwiches', items: [{ _id: 'i1', name: 'Club sandwich', price: 6.5 }, { _id: 'i2', name: 'Veggie wrap', price: 5 }] },
      { _id: 'c2', name: 'Drinks', items: [{ _id: 'i3', name: 'Lemonade', price: 2 }, { _id: 'i4', name: 'Coffee', price: 1.8 },
        { _id: 'i5', name: 'Cash on delivery', price: 0, rules: { fieldKey: 'cashOnDelivery', urlHint: '' } }] },
    ],
  });
  state.fleets.set(fleet.fleetId, fleet);

  const driver = {
    userId: 'drv-1', fleetId: 'demo', userName: 'driver1', password: 'password',
    firstName: 'Dana', lastName: 'Driver', email: 'driver1@demo.invalid',
    phone: { number: '9000000001', country: 'US', full: '+19000000001' }, avatar: '/uploads/avatar1.png', // a path on the image server (serverImage)
    gender: 'female', birthday: '1990-01-01', address: '1 Main Street',
    active: true, isOnline: false, busy: false, backInAt: 0, location: off(0, 0), language: 'en',
    referralCode: 'DANA1', referralEdited: false, deviceToken: '',
    vehicles: [
      { _id: 'veh-1', plateNumber: 'DEMO-101', vehicleType: 'Sedan', vehicleNumber: '101', color: 'White', make: 'Toyota', model: 'Camry', seats: 4 },
      { _id: 'veh-2', plateNumber: 'DEMO-202', vehicleType: 'Van', vehicleNumber: '202', color: 'Grey', make: 'Ford', model: 'Transit', seats: 7 },
    ],
    vehicleId: 'veh-1',
    queueId: null, queueJoinedAt: 0,
    creditWallet: { balance: 0, currencyISO: 'USD' },
    cashWallet: { balance: 0, currencyISO: 'USD' },
    transactions: [],   // credit wallet history
    cashTransactions: [],
    settlements: [],
    cards: [{ _id: 'card-1', localToken: 'lt-card-1', cardMask: 'XXXX4242', cardHolder: 'Dana Driver', cardType: 'Visa', gateway: 'Stripe', expiredDate: '12/30' }],
    bankProfile: null,
    contacts: [{ _id: 'ec1', name: 'Sam Contact', phone: { country: 'US', number: '9000000099', full: '+19000000099', code: '1' }, autoAlert: true, relationship: 'Sibling' }],
    documents: [
      { _id: 'doc1', documentName: 'Driving licence', documentUrl: '/uploads/doc1.png', expiredDate: iso(now() + 300 * 864e5), status: 'approved' },
      { _id: 'doc2', documentName: 'Vehicle insurance', documentUrl: '/uploads/doc2.png', expiredDate: iso(now() + 90 * 864e5), status: 'approved' },
    ],
    deniedBookings: new Set(),
    hiddenMarketplace: new Set(),
    referredUsers: [],
    inboxRead: new Set(), inboxDeleted: new Set(),
    otherApps: [], dispatchAssociate: [],
    rating: 4.8, faceMaskPassedAt: 0, shiftId: null,
  };
  state.drivers.set(driver.userId, driver);
  // The documents' scans: a plain one-colour image each (a 1x1 PNG).
  const scan = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPQqzUCAAG6AN7Eir+IAAAAAElFTkSuQmCC', 'base64');
  for (const doc of driver.documents) state.uploads.set(doc._id, { mime: 'image/png', data: scan, name: doc.documentName, ownerId: driver.userId });
  state.uploads.set('banner1', { mime: 'image/png', data: scan, name: 'Welcome banner' }); // the home banner's picture
  state.uploads.set('avatar1', { mime: 'image/png', data: scan, name: 'avatar', ownerId: driver.userId });
  addTransaction(driver, 'credit', 50, 'Opening deposit');

  const pax = [
    { userId: 'pax-1', firstName: 'Alex', lastName: 'Rider', phone: '+19000000101', country: 'US', walletBalance: 20, referredBy: null },
    { userId: 'pax-2', firstName: 'Bea', lastName: 'Traveller', phone: '+19000000102', country: 'US', walletBalance: 0, referredBy: 'drv-1' },
    { userId: 'pax-3', firstName: 'Chen', lastName: 'Commuter', phone: '+19000000103', country: 'US', walletBalance: 5, referredBy: null },
  ];
  for (const p of pax) state.passengers.set(p.userId, p);
  driver.referredUsers.push({ userId: 'pax-2', name: 'Bea Traveller', date: iso(now() - 5 * 864e5), earning: fleet.referral.amount });

  // Bookings waiting for a driver: two immediate ones near the centre, one reservation for
  // tomorrow and one marketplace booking.
  createBooking(fleet, { psg: 'pax-1', pickup: makeAddress('12 Market Street', ...off(0.004, 0.003)),
    destination: makeAddress('88 Harbour Road', ...off(0.03, 0.02)), paymentType: 1 });
  createBooking(fleet, { psg: 'pax-3', pickup: makeAddress('3 Station Square', ...off(0.01, -0.005)),
    destination: makeAddress('Airport Terminal 1', ...off(-0.04, 0.04), 'Airport'), paymentType: 2 });
  const dep = now() + 864e5 - 3 * 3600e3, arr = now() + 864e5 - 1800e3;
  // A reservation for tomorrow (airport pick-up of a flight), already confirmed for driver1.
  const resv = createBooking(fleet, { psg: 'pax-2', reservation: true, pickUpTime: iso(now() + 864e5),
    pickup: makeAddress('Airport Terminal 1', ...off(-0.04, 0.04), 'Airport'), destination: makeAddress('Central Mall', ...off(0.002, 0.001)), paymentType: 1,
    flight: { flightNumber: 'DA123', airline: 'Demo Air', type: 1, ident: 'DA123', faFlightID: 'DA123-' + Math.floor(dep / 1000),
      departuretime: Math.floor(dep / 1000), arrivaltime: Math.floor(arr / 1000), origin: 'Hill Village', destination: 'Central Airport' } });
  resv.status = 'confirmed'; resv.driverId = driver.userId; resv.time.accepted = iso();
  createBooking(fleet, { psg: 'pax-1', marketplace: true, reservation: true, pickUpTime: iso(now() + 2 * 864e5),
    pickup: makeAddress('40 River View', ...off(0.02, 0.01)), destination: makeAddress('Hill Village', ...off(-0.5, 0.7)), paymentType: 1 });

  // A food order from the deli (menu-1) to a passenger, cash on delivery.
  const deli = makeAddress('Corner Deli, 5 Food Court', ...off(0.006, -0.002));
  const home = makeAddress('21 Lake Road', ...off(0.015, 0.012));
  createBooking(fleet, { psg: 'pax-2', jobType: 'food', pickup: deli, destination: home, paymentType: 1,
    deliveryInfo: { cashOnDelivery: true, cashOnPickUp: false, totalAmountCOD: '13', itemsCount: 2,
      merchants: [{ order: 0, name: 'Corner Deli', phone: '+19000000500', address: deli, status: 'pending',
        menuData: { menuId: 'menu-1', selectedItems: [{ _id: 'i1', quantity: 2 }] } }],
      recipients: [{ order: 1, name: 'Bea Traveller', phone: '+19000000102', address: home, isCOD: true, amountCOD: '13' }] } });

  // Inbox: a welcome message and a policy notice.
  fleet.inbox.push(
    { id: 'ib1', subject: 'Welcome aboard', body: 'Your account is active. Book in to receive trips.', contentType: 'text', url: '', createdDate: iso(now() - 864e5) },
    { id: 'ib2', subject: 'Airport queue rules', body: 'Join the airport queue only inside the rank area.', contentType: 'text', url: '', createdDate: iso(now() - 3600e3) },
  );

  // One intercity trip already offered by the driver on route 1, with a passenger request.
  const trip = offerIntercityTrip(driver, { routeId: 'r1', routeNumber: 1, departureDate: iso(now() + 864e5).slice(0, 10), departureTime: '08:00' });
  const req = createBooking(fleet, { psg: 'pax-3', intercity: true, tripId: trip.tripId, seats: 1, luggage: 1,
    pickup: makeAddress('Central', ...off(0, 0)), destination: makeAddress('Harbour Town', ...off(0.6, 0.4)), paymentType: 1 });
  trip.requests.push(req.bookId);
  return { fleet, driver };
}
const round6 = (x) => Math.round(x * 1e6) / 1e6;

function fare(fleet, meters, seconds) {
  const r = fleet.rates;
  const base = r.base + (meters / 1000) * r.perKm + (seconds / 60) * r.perMinute;
  return round2(Math.max(base, r.minimum));
}

function createBooking(fleet, o) {
  const pax = state.passengers.get(o.psg) || {};
  const bookId = String(++bookSeq);
  const meters = distance(o.pickup && o.pickup.geo, o.destination && o.destination.geo);
  const seconds = meters / 8; // about 29 km/h in town
  const etaFare = o.intercity ? 0 : fare(fleet, meters, seconds);
  const b = {
    bookId, requestId: newId('rq'), fleetId: fleet.fleetId, tripId: o.tripId || null,
    status: o.status || 'pending',
    bookFrom: o.bookFrom || 'Passenger app', currencyISO: fleet.currencyISO, jobType: o.jobType || 'transport',
    reservation: !!o.reservation, marketplace: !!o.marketplace, delivery: !!o.deliveryInfo,
    pickUpTime: o.pickUpTime || 'Now', intercity: !!o.intercity, seats: o.seats || 1, luggage: o.luggage || 0,
    pickup: o.pickup, destination: o.destination || null, extraDestination: o.extraDestination || [],
    paymentType: o.paymentType || 1, note: o.note || '', tip: 0, services: [],
    vehicleType: o.vehicleType || 'Sedan', paxNumber: o.seats || 1, luggageNumber: o.luggage || 0,
    estimate: { distanceValue: round2(meters), estimateValue: Math.round(seconds), etaFare, totalWithoutPromo: etaFare },
    psg: { userId: pax.userId || '', firstName: pax.firstName || '', lastName: pax.lastName || '', phone: pax.phone || '' },
    driverId: null, time: { created: iso() }, offeredTo: null, offerExpires: 0, deniedBy: new Set(),
    countdownNoShow: 0, receipt: null, flight: o.flight || null, photos: [],
    // recipients have no status until their goods are collected (with one, the app takes the sender's arrival for theirs)
    deliveryInfo: o.deliveryInfo ? Object.assign({}, o.deliveryInfo, { recipients: (o.deliveryInfo.recipients || []).map(({ status, ...r }) => r) }) : null,
    createdAt: now(),
  };
  state.bookings.set(bookId, b);
  return b;
}

// The booking in the shape the app's Book.BookJsonAdapter reads.
function bookingJson(b, forDriver) {
  const fleet = state.fleets.get(b.fleetId);
  const offered = forDriver && b.offeredTo === forDriver.userId && b.status === 'pending';
  const j = {
    bookId: b.bookId, requestId: b.requestId, fleetId: b.fleetId, status: offered ? 'offered' : b.status, bookFrom: b.bookFrom,
    currencyISO: b.currencyISO, jobType: b.jobType, reservation: b.reservation, marketplace: b.marketplace,
    delivery: b.delivery, isMultiPoints: !!(b.puPoints && b.puPoints.length), offerInterval: String(((fleet && fleet.offerInterval) || 30) * 1000), sound: 1,
    request: {
      pickup: b.pickup, destination: b.destination, extraDestination: b.extraDestination,
      paymentType: b.paymentType, pickUpTime: b.pickUpTime, note: b.note, tip: b.tip,
      vehicleTypeRequest: b.vehicleType, paxNumber: b.paxNumber, luggageNumber: b.luggageNumber,
      type: b.pickup && b.pickup.zoneName === 'Airport' ? 1 : b.destination && b.destination.zoneName === 'Airport' ? 2 : 0, services: b.services, psgFleetId: b.fleetId,
      estimate: { fare: { etaFare: b.estimate.etaFare, totalWithoutPromo: b.estimate.totalWithoutPromo, typeRate: 0, shortTrip: false,
        remainingAmount: 0, grossEarning: round2(b.estimate.etaFare * (1 - ((fleet && fleet.rates.commissionPercent) || 0) / 100)) },
        estimateValue: b.estimate.estimateValue, distanceValue: b.estimate.distanceValue },
    },
    psgInfo: { firstName: b.psg.firstName, lastName: b.psg.lastName, phone: b.psg.phone, userId: b.psg.userId, rank: 0, shareLocation: false,
      geo: b.pickup ? b.pickup.geo : [], voipAccount: fleet && fleet.settings.general.voipEnabled && b.psg.userId ? `${b.psg.userId}@${b.fleetId}` : '' },
    time: b.time,
  };
  if (b.flight) j.request.moreInfo = { flightInfo: b.flight };
  if (b.driverId) j.drvInfo = { userId: b.driverId };
  if (b.tripId) {
    // An intercity seat: its place (zero-based) in the trip's pick-up and drop-off order, the order its seats were booked in.
    const t = state.intercityTrips.get(b.tripId);
    j.tripId = b.tripId;
    j.pickUpOrder = j.dropOffOrder = t ? Math.max(0, t.bookings.indexOf(b.bookId)) : 0;
  }
  if (b.status === 'arrived' && b.countdownNoShow) {
    j.durationInfo = { countdownNoshow: noShowMinutes(b) };
  }
  if (b.deliveryInfo) j.deliveryInfo = b.deliveryInfo;
  if (forDriver && forDriver.location && b.pickup) {
    const m = distance(forDriver.location, b.pickup.geo);
    j.offeredInfo = { distanceValue: round2(m), estimateValue: Math.round(m / 8),
      location: { lat: forDriver.location[1], lon: forDriver.location[0] } };
  }
  return j;
}

// What is left of the no-show wait, in whole minutes (the app counts the countdown in minutes).
const noShowMinutes = (b) => Math.max(0, Math.ceil((b.countdownNoShow - now()) / 60e3));

// ---- drivers, tokens --------------------------------------------------------------------------
function findDriver(fleetId, q) {
  for (const d of state.drivers.values()) {
    if (fleetId && d.fleetId !== fleetId) continue;
    if (q.userName && d.userName.toLowerCase() === String(q.userName).toLowerCase()) return d;
    if (q.phone) {
      const digits = String(q.phone).replace(/\D/g, '');
      if (digits && (d.phone.full.replace(/\D/g, '').endsWith(digits) || digits.endsWith(d.phone.number))) return d;
    }
  }
  return null;
}

function issueToken(driver) {
  const access = newId('at'), refresh = newId('rt');
  const expiresIn = 3600;
  state.tokens.set(access, { userId: driver.userId, expires: now() + expiresIn * 1000 });
  return { access_token: access, token_type: 'Bearer', expires_in: expiresIn, refresh_token: refresh,
    userId: driver.userId, fleetId: driver.fleetId, created_at: Math.floor(now() / 1000) };
}

function driverByToken(token) {
  const t = token && state.tokens.get(token);
  if (!t) return null;
  if (t.expires < now()) { state.tokens.delete(token); return null; }
  return state.drivers.get(t.userId) || null;
}

function vehicleOf(d) { return d.vehicles.find((v) => v._id === d.vehicleId) || null; }

function profileJson(d) {
  const fleet = state.fleets.get(d.fleetId);
  const v = vehicleOf(d);
  return {
    userId: d.userId, fleetId: d.fleetId, fleetName: fleet.name, userName: d.userName,
    firstName: d.firstName, lastName: d.lastName, email: d.email, phone: d.phone, avatar: d.avatar,
    gender: d.gender, birthday: d.birthday, address: d.address, language: d.language,
    status: d.isOnline ? 'online' : 'offline', rating: d.rating, referralCode: d.referralCode,
    vehicle: v ? { vehicleId: v._id, plateNumber: v.plateNumber, vehicleType: v.vehicleType, vehicleNumber: v.vehicleNumber } : null,
    queueId: d.queueId, currencyISO: fleet.currencyISO, referralEdited: d.referralEdited, profileStatus: d.profileStatus || 'completed',
  };
}

// The settings part of a login answer: the fleet's settings and its map server (this server, at base).
function settingsJson(d, base) {
  const s = state.fleets.get(d.fleetId).settings;
  // a password the fleet reset (forgot password) must be changed: the driver's own flag, sent with the general settings
  return Object.assign({}, s, { mapServer: base, general: Object.assign({}, s.general, { passwordChangeRequired: !!d.passwordChangeRequired }) });
}

// ---- wallets ----------------------------------------------------------------------------------
function addTransaction(d, wallet, amount, reason, bookId) {
  const w = wallet === 'cash' ? d.cashWallet : d.creditWallet;
  w.balance = round2(w.balance + amount);
  const tx = { _id: newId('tx'), type: amount >= 0 ? 'credit' : 'debit', amount: round2(amount), newBalance: w.balance,
    currencyISO: w.currencyISO, reason, description: reason, bookId: bookId || '', createdDate: iso() };
  (wallet === 'cash' ? d.cashTransactions : d.transactions).unshift(tx);
  return tx;
}

// ---- queues -----------------------------------------------------------------------------------
function queueOf(d) {
  const fleet = state.fleets.get(d.fleetId);
  return d.queueId ? fleet.queues.find((q) => q._id === d.queueId) : null;
}
function leaveQueue(d) {
  const q = queueOf(d);
  if (q) q.drivers = q.drivers.filter((u) => u !== d.userId);
  d.queueId = null;
  return q;
}

// ---- trip money -------------------------------------------------------------------------------
// Builds the receipt at drop-off from the booking, the real distance and time driven.
function makeReceipt(b, meters, seconds) {
  const fleet = state.fleets.get(b.fleetId);
  const r = fleet.rates;
  const trip = b.tripId ? state.intercityTrips.get(b.tripId) : null;
  // Intercity seats are sold at the route's price per seat; town trips are metered.
  const basic = trip ? round2(trip.price * (b.seats || 1)) : fare(fleet, meters || b.estimate.distanceValue, seconds || b.estimate.estimateValue);
  const services = b.services.reduce((s, x) => s + (Number(x.fee) || 0), 0);
  const subTotal = round2(basic + services);
  const tax = round2((subTotal * r.taxPercent) / 100);
  const total = round2(subTotal + tax + r.techFee + (b.tip || 0));
  const pax = state.passengers.get(b.psg.userId) || {};
  return {
    bookId: b.bookId, fare: basic, subTotal, tax, taxValue: r.taxPercent, taxActive: true, techFee: r.techFee, techFeeActive: true,
    tip: b.tip || 0, tipActive: true, tollFee: 0, tollFeeActive: true, otherFees: 0, otherFeeActive: true, serviceFee: services,
    promoAmount: 0, total, totalCharged: total, remainingAmount: 0, minimum: r.minimum, isMinimum: basic === r.minimum,
    distanceTour: round2(meters || 0), duration: Math.round(seconds || 0), currencyISO: b.currencyISO, paymentType: b.paymentType,
    pickup: b.pickup, destination: b.destination, extraDestination: b.extraDestination, bookFrom: b.bookFrom,
    customerFirstName: b.psg.firstName, customerLastName: b.psg.lastName, psgName: `${b.psg.firstName} ${b.psg.lastName}`.trim(),
    psgEmail: pax.email || '', pickupTime: b.time.engaged || b.time.created, completedTime: iso(), createdTime: b.time.created,
    commissionType: 'percent', commissionValue: r.commissionPercent,
    grossEarning: round2(total * (1 - r.commissionPercent / 100)), editTip: true, editOtherFees: true, editBasicFare: false,
    pricingType: 0, paymentStatus: 'pending',
  };
}

module.exports = {
  state, seed, now, iso, newId, distance, round2, fare, createBooking, bookingJson, findDriver, issueToken,
  driverByToken, vehicleOf, profileJson, settingsJson, addTransaction, queueOf, leaveQueue, makeReceipt, makeAddress, noShowMinutes,
  offerIntercityTrip, zonedTime, zoneClock,
};

function offerIntercityTrip(d, o) {
  const fleet = state.fleets.get(d.fleetId);
  const route = fleet.routes.find((r) => r._id === o.routeId) || fleet.routes[0];
  const number = Number(o.routeNumber) === 2 ? 2 : 1;
  const from = number === 2 ? route.secondLocation : route.firstLocation;
  const to = number === 2 ? route.firstLocation : route.secondLocation;
  const setting = number === 2 ? route.routeTwoSetting : route.routeOneSetting;
  const startTime = o.departureDate ? zonedTime(o.departureDate, o.departureTime || '08:00').toISOString() : (o.startTime || iso(now() + 3600e3));
  const trip = {
    tripId: newId('tr'), routeId: route._id, routeNumber: number, driverId: d.userId, fleetId: d.fleetId,
    tripType: o.tripType || 'scheduled', status: 'pending', startTime, pickUpTime: o.pickUpTime || startTime, departureDate: zoneClock(startTime).slice(0, 10), departureTime: zoneClock(startTime).slice(11, 16),
    routeFromZoneName: from.name, routeToZoneName: to.name, from, to, seats: Number(o.seats) || setting.seats, distance: setting.distance,
    luggage: Number(o.luggage) || setting.luggage, price: setting.pricePerSeat[0].value, currencyISO: fleet.currencyISO,
    bookings: [], requests: [], createdDate: iso(),
  };
  state.intercityTrips.set(trip.tripId, trip);
  return trip;
}
