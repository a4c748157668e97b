// Stand-in for the fleet's back end (REST + Socket.IO), so the driver app can run without the real
// server. Not the real service: state lives in memory (see store.js) and a restart brings back the
// seed. Start with `npm ci --prefix stubs/server && node stubs/server/server.js`; it listens on
// 127.0.0.1, port $PORT (default 8765). Base, report and menu URLs of the seeded fleet all point
// at this one server: http://<the Host header the app used>.
//
// Seed: fleet "demo", driver "driver1" / "password" (phone +19000000001), passengers, two queues,
// two intercity routes with an offered trip and a seat request, waiting bookings (two immediate,
// one food order, one reservation, one marketplace), two inbox messages, two vehicles.
//
// REST (rest.js): JSON, x-www-form-urlencoded, multipart (files kept in memory, served back at
// /uploads/<id>) and query parameters are all accepted. Driver calls need
// `Authorization: Bearer <access_token>` from POST /oauth/app/token; a missing or expired token
// answers 401 {"error":"invalid_request"} (the app then refreshes its token). Bodies are exactly
// the model objects (lists are bare JSON arrays).
//
// Socket.IO (this file): default path /socket.io, root namespace. Every client event carries one
// JSON object (setVehicle: a string or object) and an acknowledgement callback; the ack gets ONE
// argument: the response object (with "returnCode") or, for bookIn/bookOff, the bare integer code,
// or for getPosition the string "<position>/<userId>/<vehicleId>/<queueId>" ("0/0/0/0" = not in a
// queue). `login` must come first on a connection; before it every event answers
// {"returnCode":401,"msg":"not logged in"}.
// A refused login answers 403 with the reason (wrong password, unknown driver; 401 is the app's
// stale-token path), 10 for a deactivated driver, 7 for an app older than the fleet's minimum.
//
// Events the server PUSHES (names as the app's SocketListener listens; one JSON object each):
//   book            Book JSON (as Book.BookJsonAdapter reads it): a dispatched offer (status
//                   "offered"), or a change the driver did not make (status "canceled", ...)
//   offerExpired    {bookId, reason}  an offer was withdrawn (timeout, taken, book-off)
//   chat            a passenger's chat message {bookId, id, chatId, message, body, ...}
//   call            a passenger's VoIP call state {bookId, state (Linphone's Call.State name), name, serverName}
//   enterQueue      {returnCode:1, queueId, name, queueInfo} driver is inside a queue area
//   forceJoinQueue  {returnCode:1, queueId, position, queueInfo} put into an autoJoin queue
//   kickOutQueue    {returnCode:1, queueId, name, queueInfo, msg} left the area, removed
//   queueUpdate     {returnCode:1, queueId, position, queueInfo} queue position changed
//   walletBalance   {walletType, amount, currencyISO, message, bookId} a wallet changed
//   creditWallet    {returnCode:2, currencyISO, balance, minimum, message} credit below minimum
//   paymentResult   {returnCode, msg, response:{ticket}} the outcome of `complete`
//   notification    {title, body, campaignId, id, subject, ...} a new inbox message
//   popup           {id, message} a popup from the fleet (KeyValueItem)
//   serverMessage   {returnCode:10, msg} the fleet signs the driver out with a message
//   forceUpdate     {returnCode:7, msg, packageId, whatIsNew} the fleet now requires a newer app
//   duplicatedAccount {returnCode:3, msg} the same driver logged in elsewhere; then disconnected
// Dev-only REST calls stand in for the passenger / dispatcher side: POST /dev/bookings,
// POST /dev/bookings/<id>/cancel, POST /dev/chat, POST /dev/call, POST /dev/inbox, POST /dev/message, POST /dev/documents,
// POST /dev/fleet (minAppVersion, offerInterval, noShowCountdown, lowDeposit, logLevel, settings), GET /dev/state.
// Env: PORT (8765), DEMO_LAT / DEMO_LNG (seed centre), DEMAND_EVERY_S (new passenger requests while
// drivers are online, default 120, 0 = off), LOG_EVENTS=1 (log every call).
'use strict';
const http = require('http');
const { Server } = require('socket.io');
const S = require('./store');
const { state, now, iso, newId, distance, round2 } = S;
const rest = require('./rest');

const PORT = Number(process.env.PORT || 8765);
const HOST = '127.0.0.1';
const CENTER = [Number(process.env.DEMO_LNG || 106.7009), Number(process.env.DEMO_LAT || 10.7769)];
const DEMAND_EVERY_S = Number(process.env.DEMAND_EVERY_S || 120); // 0 = no new passenger requests
S.seed(CENTER);

const sockets = new Map(); // userId -> socket
const emitTo = (userId, event, payload) => { const s = sockets.get(userId); if (s) s.emit(event, payload); return !!s; };

// ---- helpers shared with rest.js ----------------------------------------------------------------
function geoOf(d) {
  const g = Array.isArray(d) ? d : d && (d.geo || d.location); // a bare [lng, lat] too (the street-hailing ETA)
  if (Array.isArray(g) && g.length >= 2) return [Number(g[0]), Number(g[1])];
  if (typeof g === 'string' && g.includes(',')) { const [a, b] = g.split(',').map(Number); return [a, b]; }
  if (d && d.lat != null && (d.lng != null || d.lon != null)) return [Number(d.lng ?? d.lon), Number(d.lat)];
  return null;
}
function activeBookings(d) {
  return [...state.bookings.values()].filter((b) => b.driverId === d.userId && ['booked', 'arrived', 'engaged', 'droppedOff', 'collecting', 'delivering', 'otwMerchant'].includes(b.status));
}
function walletPush(d, walletType, tx, bookId) {
  const w = walletType === 'cash' ? d.cashWallet : d.creditWallet;
  emitTo(d.userId, 'walletBalance', { id: tx ? tx._id : newId('w'), walletType, amount: w.balance, currencyISO: w.currencyISO,
    message: tx ? tx.reason : '', bookId: bookId || '', marketplace: false, isReservation: false });
  // A credit wallet left below the fleet's minimum is warned about: cash trips stop until a top up.
  const f = state.fleets.get(d.fleetId);
  if (walletType !== 'cash' && w.balance < f.lowDeposit) {
    emitTo(d.userId, 'creditWallet', { id: tx ? tx._id : newId('w'), returnCode: 2, currencyISO: w.currencyISO, balance: w.balance, minimum: f.lowDeposit,
      message: 'Your credit wallet is below the minimum; top up to keep receiving cash trips.' });
  }
}
function releaseOffer(b, reason) {
  if (!b.offeredTo) return;
  const to = b.offeredTo;
  b.offeredTo = null; b.offerExpires = 0;
  if (reason) emitTo(to, 'offerExpired', { bookId: b.bookId, reason });
}
const ctx = { emitTo, sockets, geoOf, activeBookings, walletPush, releaseOffer, CENTER };

// ---- socket events ------------------------------------------------------------------------------
const R = (returnCode, extra) => Object.assign({ returnCode }, extra || {});
const bookingFor = (d, data) => {
  const b = data && data.bookId != null ? state.bookings.get(String(data.bookId)) : null;
  return b && b.driverId === d.userId ? b : null;
};
function setLocation(d, data) { const g = geoOf(data); if (g && !isNaN(g[0]) && !isNaN(g[1])) { d.location = g; checkQueueArea(d); } }

function loginResult(sock, data) {
  const fleetId = data.fleetId || data.fleet || null; // without one, the credentials pick the fleet
  if (fleetId && !state.fleets.has(fleetId)) return R(404, { msg: `Unknown fleet ${fleetId}` });
  let d = null;
  const token = data.access_token || data.accessToken || data.token;
  if (token) d = S.driverByToken(token);
  if (!d && (data.userName || data.username)) {
    d = S.findDriver(fleetId, { userName: data.userName || data.username });
    if (d && d.password !== String(data.password || '')) return R(403, { msg: 'Wrong user name or password' });
  }
  // the app's login with the account stored at sign in (next start) names the driver by fleet and userId
  if (!d && data.userId && fleetId) d = [...state.drivers.values()].find((x) => x.userId === String(data.userId) && x.fleetId === fleetId) || null;
  if (!d && data.phone) {
    const ph = typeof data.phone === 'object' ? data.phone.number || data.phone.full : data.phone;
    d = S.findDriver(fleetId, { phone: ph });
  }
  if (!d) return R(403, { msg: 'Unknown driver' });
  if (fleetId && d.fleetId !== fleetId) return R(403, { msg: 'Driver is not in this fleet' });
  const fleet = state.fleets.get(d.fleetId);
  if (!d.active) return R(10, { msg: 'Your account is deactivated. Please contact the fleet.' });
  const appVersion = Number(String(data.appVersion || data.version || '').replace(/\D/g, '')) || 0;
  if (appVersion) sock.data.appVersion = appVersion;
  if (fleet.minAppVersion && appVersion && appVersion < fleet.minAppVersion) {
    return R(7, { msg: 'Please update the app', packageId: 'com.mivitra.coastcabdriver', whatIsNew: ['Required update'] });
  }
  const old = sockets.get(d.userId);
  if (old && old.id !== sock.id) {
    old.emit('duplicatedAccount', { returnCode: 3, msg: 'Your account was signed in on another device.' });
    old.data.userId = null;
    setTimeout(() => old.disconnect(true), 200);
  }
  sockets.set(d.userId, sock);
  sock.data.userId = d.userId;
  if (data.deviceToken) d.deviceToken = String(data.deviceToken);
  setLocation(d, data);
  const q = S.queueOf(d);
  return R(200, {
    msg: 'OK',
    response: Object.assign(S.profileJson(d), {
      isOnline: d.isOnline, busy: activeBookings(d).length > 0,
      queueInfo: q ? { queueId: q._id, name: q.name, range: q.range } : null,
      activeBooks: activeBookings(d).map((b) => S.bookingJson(b, d)),
      creditWallet: d.creditWallet, cashWallet: d.cashWallet,
      currencies: [{ iso: fleet.currencyISO, symbol: fleet.currencySymbol }],
      settings: S.settingsJson(d, `http://${sock.handshake.headers.host || '127.0.0.1'}`),
      token: S.issueToken(d),
    }),
  });
}

// Each handler: (driver, data, socket) -> ack payload. The driver is the logged-in one.
const H = {
  logout(d, data, sock) { goOffline(d); sockets.delete(d.userId); sock.data.userId = null; return R(200); },
  bookIn(d) {
    if (!S.vehicleOf(d)) return 3;
    if (d.shift && !inShift(d.shift)) return 2;
    d.isOnline = true; d.backInAt = 0;
    setTimeout(dispatchTick, 500);
    return 1;
  },
  bookOff(d, data) {
    // A timed book-off is a break: off duty now; the app books itself in again after the minutes.
    const minutes = data && data.minutes != null ? Number(data.minutes) : -1;
    if (activeBookings(d).length) return 4;
    goOffline(d);
    if (minutes > 0) d.backInAt = now() + minutes * 60e3;
    return 1;
  },
  // The app's f1 geo array is latitude first (the store keeps [lng, lat]).
  f1(d, data) { setLocation(d, Array.isArray(data.geo) ? { geo: [data.geo[1], data.geo[0]] } : data); return R(200); },
  updateDeviceToken(d, data) { d.deviceToken = String(data.deviceToken || ''); d.isHuawei = !!data.isHuawei; return R(200); },
  getTokenMapProvider(d) { const f = state.fleets.get(d.fleetId); return R(200, { token: f.mapToken, provider: 'server' }); },
  checkDriverBalance(d, data) {
    setLocation(d, data);
    const f = state.fleets.get(d.fleetId);
    const bal = d.creditWallet.balance;
    const ok = bal >= f.lowDeposit;
    // code: true when the deposit is enough; errorCode 1 = nothing left, 2 = below the minimum.
    return R(200, { code: ok, errorCode: ok ? 0 : bal <= 0 ? 1 : 2, zoneCurrencyISO: f.currencyISO,
      driverDeposit: { valueByCurrencies: [{ currencyISO: d.creditWallet.currencyISO, value: bal }] },
      minimum: { valueByCurrencies: [{ currencyISO: f.currencyISO, value: f.lowDeposit }] } });
  },
  topupDriverBalance(d, data) {
    const amount = Number(data.amount);
    if (!(amount > 0)) return R(400, { msg: 'Invalid amount' });
    const card = d.cards.find((c) => c.localToken === data.localToken || c.localToken === data.token || c._id === data.cardId) || d.cards[0];
    if (!card) return R(437, { msg: 'No card on file' });
    // Card charges need a payment gateway, which this stand-in does not have: the top-up stays unpaid.
    return R(430, { msg: 'Card payments are not available on this server', message: 'Card payments are not available on this server',
      response: { amount, paid: false, currencyISO: d.creditWallet.currencyISO } });
  },
  // Queues ----------------------------------------------------------------------------------------
  getListQueue(d, data) {
    setLocation(d, data);
    const f = state.fleets.get(d.fleetId);
    return f.queues.filter((q) => !d.location || distance(d.location, q.geo) <= 20000).map((q) => ({ _id: q._id, name: q.name }));
  },
  joinQueue(d, data) {
    setLocation(d, data);
    const f = state.fleets.get(d.fleetId);
    const q = f.queues.find((x) => x._id === (data.queueId || data._id));
    if (!q) return R(404, { msg: 'Unknown queue' });
    if (!d.isOnline) return R(3, { msg: 'Book in before joining a queue', queueInfo: qInfo(q) });
    if (activeBookings(d).length) return R(4, { msg: 'Finish your trip first', queueInfo: qInfo(q) });
    if (d.location && distance(d.location, q.geo) > q.radius) return R(2, { msg: 'You are outside the queue area', queueInfo: qInfo(q) });
    S.leaveQueue(d);
    q.drivers.push(d.userId); d.queueId = q._id; d.queueJoinedAt = now();
    return R(1, { queueId: q._id, position: q.drivers.length, queueInfo: qInfo(q) });
  },
  leaveQueue(d) {
    const q = S.leaveQueue(d);
    if (!q) return R(2, { msg: 'Not in a queue' });
    queuePositionsChanged(q);
    return R(1, { queueId: q._id, queueInfo: qInfo(q) });
  },
  getPosition(d, data) {
    setLocation(d, data);
    const q = S.queueOf(d);
    if (!q) return '0/0/0/0';
    return `${q.drivers.indexOf(d.userId) + 1}/${d.userId}/${d.vehicleId || 0}/${q._id}`;
  },
  // Offers and trips ------------------------------------------------------------------------------
  received(d, data) {
    const b = state.bookings.get(String(data.bookId));
    if (!b) return R(404);
    b.receivedBy = d.userId; b.receivedAt = now();
    return R(200);
  },
  receivedMP(d, data) { return H.received(d, data); },
  deny(d, data) {
    const b = state.bookings.get(String(data.bookId));
    if (!b) return R(404);
    b.deniedBy.add(d.userId);
    if (b.offeredTo === d.userId) releaseOffer(b, null);
    return R(200);
  },
  accept(d, data) { return acceptBooking(d, data, false); },
  acceptPre(d, data) { return acceptBooking(d, data, true); },
  // Starting a reservation: 1 ok, 2 another trip is active, 3 booked off, 4 gone/canceled,
  // 5 not startable, 6 too early (more than minStartReservation minutes before pick-up).
  startTrip(d, data) {
    const b = bookingFor(d, data);
    if (!b || b.status === 'canceled') return R(4, { msg: 'Booking not found or canceled' });
    if (!['confirmed', 'pending', 'action'].includes(b.status)) return R(5, { msg: `Booking is ${b.status}` });
    if (!d.isOnline) return R(3, { msg: 'Book in first' });
    if (activeBookings(d).some((x) => x !== b)) return R(2, { msg: 'Finish your current trip first' });
    const f = state.fleets.get(b.fleetId);
    const at = Date.parse(b.pickUpTime);
    if (!isNaN(at) && at - now() > f.minStartReservation * 60e3) return R(6, { minStartReservation: f.minStartReservation, msg: 'Too early to start' });
    b.status = 'booked'; b.started = true; b.time.started = iso();
    setLocation(d, data);
    return R(1, { response: S.bookingJson(b, d) });
  },
  arrive_booking(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404, { msg: 'Booking not found' });
    setLocation(d, data);
    const f = state.fleets.get(b.fleetId);
    const recipients = (b.deliveryInfo && b.deliveryInfo.recipients) || [];
    const r = data.order != null ? recipients.find((x) => String(x.order) === String(data.order)) : null;
    if (b.status === 'otwMerchant') { b.status = 'collecting'; b.time.arrived = iso(); return R(1, { durationCountdownNoshow: 0 }); }
    if (b.status === 'delivering' && r) { r.status = 'arrived'; r.arrivedTime = iso(); return R(1, { durationCountdownNoshow: 0 }); }
    const point = data.order != null && b.puPoints ? b.puPoints.find((x) => String(x.order) === String(data.order)) : null;
    if (point) point.status = 'arrived';
    if (b.status !== 'booked' && b.status !== 'arrived') return R(2, { msg: `Booking is ${b.status}` });
    if (b.status !== 'arrived') { b.status = 'arrived'; b.time.arrived = iso(); b.countdownNoShow = now() + f.noShowCountdown * 1000; }
    return R(1, { durationCountdownNoshow: S.noShowMinutes(b) });
  },
  noShowCountDown(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404);
    if (b.status !== 'arrived') return R(2, { msg: 'Driver has not arrived' });
    return R(1, { durationCountdownNoshow: S.noShowMinutes(b) });
  },
  noShow(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404);
    if (b.status !== 'arrived') return R(3, { msg: 'Driver has not arrived' });
    if (now() < b.countdownNoShow) return R(2, { msg: 'The no-show countdown is still running', durationCountdownNoshow: S.noShowMinutes(b) });
    b.status = 'noShow'; b.time.noShow = iso();
    return R(1, { onShift: d.isOnline, response: S.bookingJson(b, d) });
  },
  pickup(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404, { msg: 'Booking not found' });
    if (!['booked', 'arrived'].includes(b.status)) return R(2, { msg: `Booking is ${b.status}` });
    setLocation(d, data);
    b.status = 'engaged'; b.time.engaged = iso(); b.pickupGeo = d.location; b.engagedAt = now();
    b.otwDistance = Number(data.OTWdistance) || 0;
    return R(1, { response: S.bookingJson(b, d) });
  },
  drop(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404, { msg: 'Booking not found' });
    if (b.status === 'droppedOff' && b.receipt) return R(200, { response: rest.receiptJson(b) });
    if (b.status !== 'engaged') return R(2, { msg: `Booking is ${b.status}` });
    // geoGps is the device fix; geo is the (geocoded) drop-off address.
    setLocation(d, data.geoGps ? { geo: data.geoGps } : data);
    if (data.address || data.geo) {
      const g = geoOf(data);
      b.destination = { address: data.address || (b.destination && b.destination.address) || '', geo: g || (b.destination && b.destination.geo), zipCode: data.zipCode || '' };
    }
    const meters = Number(data.distanceTour) > 0 ? Number(data.distanceTour) : Number(data.distanceGG) > 0 ? Number(data.distanceGG) : distance(b.pickupGeo || (b.pickup && b.pickup.geo), d.location);
    const seconds = (now() - (b.engagedAt || now())) / 1000;
    b.status = 'droppedOff'; b.time.droppedOff = iso();
    b.receipt = S.makeReceipt(b, meters, seconds);
    return R(200, { response: rest.receiptJson(b) });
  },
  dropExtraDestination(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404, { code: 404 });
    if (b.status !== 'engaged') return R(2, { code: 2, msg: `Booking is ${b.status}` });
    // The app always drops the first extra stop that is still open.
    const stop = b.extraDestination.find((x) => !x.dropped);
    if (!stop) return R(2, { code: 2, msg: 'No extra destination left' });
    stop.dropped = true; stop.time = iso(); stop.geoGps = geoOf(data) || d.location;
    return R(1, { code: 1, response: S.bookingJson(b, d) });
  },
  updateBDestination(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404);
    const g = geoOf(data.destination || data);
    b.destination = { address: (data.destination && data.destination.address) || data.address || '', geo: g, zipCode: data.zipCode || '' };
    const f = state.fleets.get(b.fleetId);
    const meters = distance(b.pickup && b.pickup.geo, g);
    b.estimate.distanceValue = round2(meters); b.estimate.etaFare = S.fare(f, meters, meters / 8);
    return R(1, { response: S.bookingJson(b, d), etaFare: b.estimate.etaFare });
  },
  ticketDetail(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404, { msg: 'Booking not found' });
    if (!b.receipt) return R(2, { msg: 'No receipt yet' });
    return R(200, { response: rest.receiptJson(b) });
  },
  request_change_payment_method(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404);
    const t = Number(data.paymentType || data.paymentMethod);
    if (!t) return R(400, { msg: 'paymentType required' });
    if (b.status === 'completed') return R(2, { msg: 'Booking is completed' });
    b.paymentType = t; if (b.receipt) b.receipt.paymentType = t;
    return R(200, { response: { bookId: b.bookId, paymentType: t } });
  },
  complete(d, data) {
    // The app fires `complete` and waits for the `paymentResult` push (PaymentResponse). It sends its payment category
    // (PaymentFragment.toPaymentCategory: 0 cash, 1 card, 3 fleet card, 6 direct billing...), here turned back into the booking's codes.
    const res = completeBooking(d, Object.assign({}, data, { paymentType: paymentCode(data) }));
    const b = state.bookings.get(String(data.bookId));
    const ticket = res.response ? Object.assign({ changedAmount: 0, transferredAmount: 0 }, b && b.receipt ? rest.receiptJson(b) : res.response) : null;
    const pax = (b || {}).psg;
    const paxW = pax && state.passengers.get(pax.userId);
    const pr = { returnCode: res.returnCode, msg: res.msg || '', response: { ticket, message: res.msg || '', driverBalance: d.creditWallet.balance,
      paxBalance: paxW ? paxW.walletBalance : null, cache: false } };
    setTimeout(() => emitTo(d.userId, 'paymentResult', pr), 50);
    return pr;
  },
  cancel(d, data) { return driverCancel(d, data); },
  driver_cancel(d, data) { return driverCancel(d, data); },
  sos(d, data) {
    setLocation(d, data);
    const b = bookingFor(d, data);
    d.sos = (d.sos || []).concat({ at: iso(), bookId: b ? b.bookId : null, geo: d.location });
    return R(200, { msg: 'The fleet has been alerted' });
  },
  getSOSPhoneNumber(d, data) {
    setLocation(d, data);
    const f = state.fleets.get(d.fleetId);
    const z = d.location ? f.zones.slice().sort((a, b) => distance(d.location, a.geo) - distance(d.location, b.geo))[0] : null;
    const num = (z && z.sosNumber) || f.sosNumber;
    return R(200, { sosPhoneNumber: num, phone: num, zoneName: z ? z.name : '', fleetPhone: f.phone });
  },
  getFlightInfo(d, data) {
    const ident = String(data.ident || '').toUpperCase();
    const b = [...state.bookings.values()].find((x) => x.flight && String(x.flight.ident || x.flight.flightNumber).toUpperCase() === ident);
    if (!ident || !b) return R(404, { msg: 'Flight not found' });
    const f = b.flight, t = now() / 1000;
    // Status from the schedule: before departure, en route, or landed.
    const status = t < f.departuretime ? 'Scheduled' : t < f.arrivaltime ? 'En Route' : 'Landed';
    return R(200, Object.assign({}, f, { status, estimatedarrivaltime: f.arrivaltime, actualdeparturetime: t >= f.departuretime ? f.departuretime : 0,
      actualarrivaltime: t >= f.arrivaltime ? f.arrivaltime : 0 }));
  },
  cabHailing(d, data) {
    const f = state.fleets.get(d.fleetId);
    if (!f.carHailing && f.carHailing !== undefined) return { code: -1 };
    if (!d.isOnline) return { code: 2 };
    if (activeBookings(d).length) return { code: 2 };
    const pickup = data.pickup || {};
    const g = geoOf(pickup.geoGps ? { geo: pickup.geoGps } : pickup) || d.location;
    if (g && distance(g, CENTER) > 50000) return { code: 3 };
    let phone = '';
    if (data.phone) { phone = String(data.phone.number || data.phone).replace(/\D/g, ''); if (phone.length < 6) return { code: 4 }; }
    const b = S.createBooking(f, { pickup: { address: pickup.address || 'Street pick-up', geo: g }, bookFrom: 'Car-hailing', paymentType: 1 });
    b.psg.phone = phone; b.driverId = d.userId; b.status = 'engaged'; b.time.engaged = iso(); b.engagedAt = now(); b.pickupGeo = g;
    return Object.assign(S.bookingJson(b, d), { code: 1 });
  },
  getMyTrips(d, data) {
    // from/to: a window over the lists (offsets), as the trips tab pages them.
    const from = Number(data.from) || 0, to = Number(data.to) > from ? Number(data.to) : Infinity;
    const mine = [...state.bookings.values()].filter((b) => b.driverId === d.userId && b.reservation && ['booked', 'confirmed', 'pending', 'action'].includes(b.status)
      && (data.isReservation !== false || !b.reservation)).sort((a, b) => String(a.pickUpTime).localeCompare(String(b.pickUpTime))).slice(from, to);
    const trips = [...state.intercityTrips.values()].filter((t) => t.driverId === d.userId && t.status !== 'completed' && t.status !== 'canceled').slice(from, to);
    return { returnCode: 200, bookReservation: mine.map((b) => S.bookingJson(b, d)), intercityTrip: trips.map(rest.tripJson) };
  },
  startTripIntercity(d, data) {
    const t = state.intercityTrips.get(String(data.tripId));
    const fail = (code, message) => R(code, { code, info: { message, code: String(code), details: '' } });
    if (!t || t.driverId !== d.userId) return fail(404, 'Trip not found');
    if (t.status !== 'pending' && t.status !== 'confirmed') return fail(2, `Trip is ${t.status}`);
    if (!t.bookings.length) return fail(3, 'No confirmed passenger on this trip');
    t.status = 'started'; t.startedAt = iso();
    for (const id of t.bookings) { const b = state.bookings.get(id); if (b) b.status = 'booked'; }
    return R(1, { code: 1, response: rest.tripJson(t) });
  },
  cancelTripIntercity(d, data) {
    const t = state.intercityTrips.get(String(data.tripId));
    if (!t || t.driverId !== d.userId) return R(404, { code: 404, msg: 'Trip not found' });
    if (t.status === 'started' || t.status === 'completed') return R(2, { code: 2, msg: `Trip is ${t.status}` });
    t.status = 'canceled';
    for (const id of t.bookings.concat(t.requests)) { const b = state.bookings.get(id); if (b) { b.status = 'canceled'; b.canceledBy = 'driver'; } }
    return R(1, { code: 1, response: rest.tripJson(t) });
  },
  // Delivery --------------------------------------------------------------------------------------
  delivery_collect(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404);
    if (!b.deliveryInfo) return R(2, { msg: 'Not a delivery booking' });
    if (!['arrived', 'collecting', 'booked'].includes(b.status)) return R(2, { msg: `Booking is ${b.status}` });
    setLocation(d, data);
    b.status = 'delivering'; b.time.collected = iso(); b.engagedAt = b.engagedAt || now(); b.pickupGeo = d.location;
    if (Array.isArray(data.photos)) b.goodPhotos = data.photos;
    for (const m of (b.deliveryInfo && b.deliveryInfo.merchants) || []) m.status = 'collected';
    return R(1, { response: S.bookingJson(b, d) });
  },
  delivery_deliver(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404);
    if (!b.deliveryInfo) return R(2, { msg: 'Not a delivery booking' });
    if (b.status !== 'delivering') return R(2, { msg: `Booking is ${b.status}` });
    setLocation(d, data);
    const r = recipientFor(b, data.order);
    if (!r) return R(404, { msg: 'Unknown recipient' });
    r.status = 'delivered'; r.deliveredTime = iso();
    if (Array.isArray(data.photos)) r.photos = data.photos;
    return R(1, { response: S.bookingJson(b, d) });
  },
  // Per recipient: marks it completed; the last one finishes the booking and settles the money.
  delivery_complete(d, data) {
    const b = bookingFor(d, data);
    if (!b) return R(404, { code: 404 });
    const r = recipientFor(b, data.order);
    if (!r) return R(404, { code: 404, msg: 'Unknown recipient' });
    if (r.status !== 'delivered' && r.status !== 'completed') return R(2, { code: 2, msg: 'Deliver the order first' });
    r.status = 'completed'; r.completedTime = iso();
    const left = b.deliveryInfo.recipients.filter((x) => x.status !== 'completed').length;
    if (left) return R(1, { code: 1, status: 'delivering' });
    setLocation(d, data);
    const meters = Number(data.distanceTour) > 0 ? Number(data.distanceTour) : distance(b.pickupGeo || b.pickup.geo, d.location);
    b.receipt = S.makeReceipt(b, meters, (now() - (b.engagedAt || now())) / 1000);
    b.status = 'droppedOff';
    const res = completeBooking(d, { bookId: b.bookId, paymentType: paymentCode(data) });
    if (res.returnCode !== 200) return Object.assign(res, { code: res.returnCode });
    return R(1, { code: 1, status: 'completed', response: res.response });
  },
  // Chat ------------------------------------------------------------------------------------------
  chat(d, data) {
    const b = state.bookings.get(String(data.bookId));
    if (!b || b.driverId !== d.userId) return R(404, { msg: 'Booking not found' });
    const text = data.message != null ? String(data.message) : String(data.body || data.content || '');
    const m = { bookId: b.bookId, id: data.chatId || newId('chat-'), chatId: data.chatId || '', message: text, body: text,
      isSender: true, senderAppType: 'driver', firstName: d.firstName, lastName: d.lastName, time: String(now()), createdDate: iso(), status: 1, messageType: data.messageType || 'text' };
    if (!state.chats.has(b.bookId)) state.chats.set(b.bookId, []);
    state.chats.get(b.bookId).push(m);
    return Object.assign(R(200), m);
  },
  // Profile, account, inbox -----------------------------------------------------------------------
  editProfile(d, data) {
    for (const k of ['firstName', 'lastName', 'email', 'gender', 'birthday', 'address', 'language']) if (data[k] != null) d[k] = String(data[k]);
    // a new avatar comes as the picture in Base64: kept as an upload, the profile holds its path on the image server
    if (data.avatar) { const id = newId('up'); state.uploads.set(id, { mime: 'image/png', data: Buffer.from(String(data.avatar), 'base64'), name: 'avatar', ownerId: d.userId }); d.avatar = `/uploads/${id}.png`; }
    if (data.phone) d.phone = typeof data.phone === 'object' ? Object.assign({}, d.phone, data.phone) : Object.assign({}, d.phone, { full: String(data.phone) });
    return R(200, { response: S.profileJson(d) });
  },
  changePassword(d, data) {
    const pick = (...ks) => { for (const k of ks) if (data[k] != null) return String(data[k]); return null; };
    const old = pick('oldPassword', 'currentPassword', 'old_password', 'oldPW', 'current');
    const neu = pick('newPassword', 'new_password', 'newPW', 'password');
    if (old == null || old !== d.password) return R(401, { code: '401', msg: 'Current password is wrong' });
    if (!neu || neu.length < 4) return R(400, { code: '400', msg: 'New password too short' });
    d.password = neu;
    d.passwordChangeRequired = false;
    return R(200, { code: '1', msg: 'Password changed' });
  },
  readInbox(d, data) { for (const id of [].concat(data.ids || data.id || data.inboxId || [])) d.inboxRead.add(String(id)); return R(200, { unread: rest.unreadCount(d) }); },
  deleteListInbox(d, data) {
    const ids = [].concat(data.ids || data.listId || data.id || []);
    for (const id of ids) d.inboxDeleted.add(String(id));
    return R(200, { deleted: ids.length });
  },
  sendMailApp(d, data) {
    const to = String(data.email || '');
    if (!/^[^@\s]+@[^@\s]+$/.test(to)) return R(400, { msg: 'A valid e-mail address is required' });
    // Stand-in for the mail service: what would be sent is recorded and logged.
    if (data.bookId != null) {
      const b = state.bookings.get(String(data.bookId));
      if (!b || !b.receipt || b.driverId !== d.userId) return R(404, { msg: 'No receipt for this booking' });
      b.receiptMailedTo = to;
      d.mails = (d.mails || []).concat({ to, bookId: b.bookId });
      console.log(`[sendMailApp] receipt of booking ${b.bookId} to ${to}`);
      return R(200, { msg: 'Receipt sent' });
    }
    const n = [...state.bookings.values()].filter((b) => b.driverId === d.userId && b.status === 'completed'
      && (!data.fromDate || b.time.completed >= String(data.fromDate)) && (!data.toDate || b.time.completed.slice(0, 10) <= String(data.toDate).slice(0, 10))).length;
    d.mails = (d.mails || []).concat({ to, report: data.type || 'trips', trips: n });
    console.log(`[sendMailApp] report of ${n} trips (${data.fromDate || '-'} .. ${data.toDate || '-'}) to ${to}`);
    return R(200, { msg: 'Report sent', trips: n });
  },
  get_documents(d, data, sock) {
    const base = `http://${sock.handshake.headers.host || '127.0.0.1'}`;
    return d.documents.map((x) => Object.assign({}, x, { documentUrl: x.documentUrl.startsWith('/') ? base + x.documentUrl : x.documentUrl }));
  },
  getCars(d) { return d.vehicles.map((v) => carJson(d, v)); },
  setVehicle(d, data) {
    const id = typeof data === 'string' ? data : data.vehicleId || data._id || data.id;
    const v = d.vehicles.find((x) => x._id === id || x.plateNumber === id);
    if (!v) return R(404, { msg: 'Unknown vehicle' });
    if (d.isOnline && activeBookings(d).length) return R(2, { msg: 'Finish your trip first' });
    d.vehicleId = v._id;
    return R(200, { response: carJson(d, v) });
  },
  getFleetInfo(d) {
    const f = state.fleets.get(d.fleetId); const v = S.vehicleOf(d);
    return R(200, { fleetId: f.fleetId, name: f.name, editDestination: true, vehicle: v, vehicleTypes: f.vehicleTypes, services: f.services });
  },
  // Cards -----------------------------------------------------------------------------------------
  // The saved cards and what adding one needs (the app's PaymentConfig): the fleet's card gateway, Stripe keys, the zone.
  getListCard(d) {
    const f = state.fleets.get(d.fleetId);
    return R(200, { data: d.cards, payment: (f.settings || {}).gatewayConfig || null, stripe: (f.settings || {}).stripeKeys || null, zoneId: f.zones.slice().sort((a, b) => S.distance(d.location, a.geo) - S.distance(d.location, b.geo))[0]._id });
  },
  createCreditToken(d, data) {
    const number = String(data.cardNumber || data.number || '').replace(/\D/g, '');
    if (number.length < 12) return R(466, { msg: 'Invalid card number' });
    // A stand-in for the payment gateway: the card is stored, but charges are never made.
    const card = { _id: newId('card'), localToken: newId('lt'), cardMask: 'XXXX' + number.slice(-4), cardHolder: data.cardHolder || '', cardType: 'card', expiredDate: data.expiredDate || '' };
    d.cards.push(card);
    return R(200, { response: card });
  },
  deleteListCreditToken(d, data) {
    const ids = [].concat(data.localToken || data.ids || data.id || (data.cards || []).map((c) => c.localToken)).map(String); // the app sends {cards: [{localToken, ...}]}
    const before = d.cards.length;
    d.cards = d.cards.filter((c) => !ids.includes(c.localToken) && !ids.includes(c._id));
    return R(200, { deleted: before - d.cards.length });
  },
  refer_user(d, data) {
    const phone = String((data.phone && (data.phone.number || data.phone)) || '').replace(/\D/g, '');
    if (!phone) return R(400, { msg: 'phone required' });
    const existing = [...state.passengers.values()].find((p) => p.phone.replace(/\D/g, '').endsWith(phone));
    if (existing) return R(2, { msg: 'This passenger already has an account' });
    const p = { userId: newId('pax-'), firstName: data.firstName || '', lastName: data.lastName || '', phone: '+' + phone, walletBalance: 0, referredBy: d.userId };
    state.passengers.set(p.userId, p);
    d.referredUsers.push({ userId: p.userId, name: `${p.firstName} ${p.lastName}`.trim() || p.phone, date: iso(), earning: 0 });
    return R(200, { response: { userId: p.userId, referralCode: d.referralCode } });
  },
};

function carJson(d, v) {
  return Object.assign({}, v, { vehicleModel: `${v.make} ${v.model}`, selected: v._id === d.vehicleId, type: { name: v.vehicleType } });
}
// The app's payment category (PaymentFragment.toPaymentCategory) turned back into the booking's payment code.
function paymentCode(data) {
  const cat = data.paymentType == null || data.paymentType === '' ? null : Number(data.paymentType);
  return cat == null ? null : ({ 0: 1, 1: 2, 3: 6, 6: 5, 8: 7, 9: 8, 10: 9 })[cat] || cat;
}
function recipientFor(b, order) {
  const list = (b.deliveryInfo && b.deliveryInfo.recipients) || [];
  return order != null ? list.find((x) => String(x.order) === String(order)) : list.find((x) => x.status !== 'completed');
}
function qInfo(q) { return { queueId: q._id, _id: q._id, name: q.name, range: q.range, total: q.drivers.length }; }
function inShift(shift) { const h = new Date().getHours(); return h >= shift.from && h < shift.to; }
function goOffline(d) { d.isOnline = false; d.backInAt = 0; const q = S.leaveQueue(d); if (q) queuePositionsChanged(q); for (const b of state.bookings.values()) if (b.offeredTo === d.userId) releaseOffer(b, 'bookOff'); }
function queuePositionsChanged(q) {
  q.drivers.forEach((u, i) => emitTo(u, 'queueUpdate', { returnCode: 1, queueId: q._id, position: i + 1, queueInfo: qInfo(q) }));
}
// Queue areas: an online driver entering a queue radius is asked to join; a queued driver who
// leaves the radius is removed.
function checkQueueArea(d) {
  const f = state.fleets.get(d.fleetId);
  if (!d.location) return;
  const inQ = S.queueOf(d);
  if (inQ && distance(d.location, inQ.geo) > inQ.radius * 1.5) {
    S.leaveQueue(d); queuePositionsChanged(inQ);
    emitTo(d.userId, 'kickOutQueue', { returnCode: 1, queueId: inQ._id, name: inQ.name, queueInfo: qInfo(inQ), msg: 'You left the queue area' });
    return;
  }
  if (!d.isOnline || inQ) return;
  d.promptedQueues = d.promptedQueues || new Set();
  for (const q of f.queues) {
    if (distance(d.location, q.geo) <= q.radius && !d.promptedQueues.has(q._id)) {
      d.promptedQueues.add(q._id);
      if (q.autoJoin && !activeBookings(d).length) {
        // Queues with autoJoin put the driver in line at once and say so.
        q.drivers.push(d.userId); d.queueId = q._id; d.queueJoinedAt = now();
        emitTo(d.userId, 'forceJoinQueue', { returnCode: 1, queueId: q._id, position: q.drivers.length, queueInfo: qInfo(q) });
      } else emitTo(d.userId, 'enterQueue', { returnCode: 1, queueId: q._id, name: q.name, queueInfo: qInfo(q) });
      return;
    }
  }
}

function acceptBooking(d, data, pre) {
  const b = state.bookings.get(String(data.bookId));
  if (!b) return R(404, { msg: 'Booking not found' });
  setLocation(d, data);
  if (b.status === 'canceled') return R(b.canceledBy === 'cc' ? 306 : 305, { msg: 'The booking was canceled' });
  if (b.driverId && b.driverId !== d.userId) return R(304, { msg: 'Another driver accepted this booking' });
  if (b.driverId === d.userId) return R(200, { response: S.bookingJson(b, d) });
  if (b.offeredTo && b.offeredTo !== d.userId && !b.marketplace) return R(304, { msg: 'Offered to another driver' });
  // An offer this driver let time out (or denied) can no longer be taken.
  if (!b.marketplace && b.deniedBy.has(d.userId)) return R(310, { msg: 'The offer timed out' });
  if (!b.reservation && !pre && activeBookings(d).length) return R(301, { msg: 'Finish your current trip first' });
  const f = state.fleets.get(d.fleetId);
  if (d.creditWallet.balance < f.lowDeposit && b.paymentType === 1) return R(308, { msg: 'Your balance is too low for cash trips' });
  b.driverId = d.userId; b.offeredTo = null; b.time.accepted = iso();
  b.status = b.reservation || pre ? 'confirmed' : (b.jobType === 'food' || b.jobType === 'mart') ? 'otwMerchant' : 'booked';
  const q = S.leaveQueue(d); if (q) queuePositionsChanged(q);
  for (const id of [].concat(data.otherBookId || [])) { const o = state.bookings.get(String(id)); if (o && o.offeredTo === d.userId) o.offeredTo = null; }
  return R(200, { response: S.bookingJson(b, d) });
}

function completeBooking(d, data) {
  const b = bookingFor(d, data);
  if (!b) return R(404, { msg: 'Booking not found' });
  if (b.status === 'completed') return R(200, { response: b.receipt });
  if (b.status !== 'droppedOff' && b.status !== 'delivered') return R(2, { msg: `Booking is ${b.status}` });
  const r = b.receipt || S.makeReceipt(b, 0, 0);
  // The driver's app sends the final figures (edited tip, tolls, fees); they replace the estimate.
  const num = (k) => (data[k] != null && data[k] !== '' && !isNaN(Number(data[k])) ? Number(data[k]) : null);
  for (const k of ['fare', 'subTotal', 'tax', 'tip', 'techFee', 'tollFee', 'otherFees', 'serviceFee', 'promoAmount', 'addOnPrice', 'heavyTraffic', 'airportSurcharge', 'rushHour', 'dynamicSurcharge']) {
    if (num(k) != null) r[k] = num(k);
  }
  const sent = num('total');
  r.total = sent != null ? sent : round2(r.subTotal + r.tax + r.techFee + (r.tip || 0) + (r.tollFee || 0) + (r.otherFees || 0));
  if (r.total < 0) return R(400, { msg: 'Negative total' });
  const paymentType = Number(data.paymentType || b.paymentType);
  r.paymentType = paymentType;
  const f = state.fleets.get(b.fleetId);
  const commission = round2((r.total * f.rates.commissionPercent) / 100);
  const pax = state.passengers.get(b.psg.userId);
  let changedAmount = 0, transferredAmount = 0;
  if (paymentType === 2 || paymentType === 3) {
    // Card payments go through a gateway this stand-in does not have: they are declined.
    return R(430, { msg: 'Card payment is not available on this server; choose cash', response: r });
  }
  if (paymentType === 13) {
    if (!pax || pax.walletBalance < r.total) return R(437, { msg: 'Passenger wallet balance is too low', response: r });
    pax.walletBalance = round2(pax.walletBalance - r.total);
    const tx = S.addTransaction(d, 'cash', round2(r.total - commission), `Earning for booking #${b.bookId}`, b.bookId);
    walletPush(d, 'cash', tx, b.bookId);
  } else if (paymentType === 1 || paymentType === 16 || paymentType === 17) {
    // Cash: the driver keeps the cash; the fleet's commission comes out of the credit wallet.
    const received = num('receivedAmount');
    transferredAmount = Math.max(0, num('transferredAmount') || 0);
    if (received != null && received + 0.001 < r.total) return R(406, { msg: 'Received amount is below the total', response: r });
    if (transferredAmount > 0 && pax) {
      // Excess cash kept by the driver is credited to the passenger's wallet and charged to the driver.
      pax.walletBalance = round2(pax.walletBalance + transferredAmount);
      const t2 = S.addTransaction(d, 'credit', -transferredAmount, `Change sent to passenger wallet, booking #${b.bookId}`, b.bookId);
      walletPush(d, 'credit', t2, b.bookId);
    }
    if (received != null) changedAmount = round2(Math.max(0, received - r.total - transferredAmount));
    const tx = S.addTransaction(d, 'credit', -commission, `Commission for booking #${b.bookId}`, b.bookId);
    walletPush(d, 'credit', tx, b.bookId);
  } else {
    // Corporate, prepaid, QR and other account payments are billed by the fleet; the driver earns into the cash wallet.
    const tx = S.addTransaction(d, 'cash', round2(r.total - commission), `Earning for booking #${b.bookId}`, b.bookId);
    walletPush(d, 'cash', tx, b.bookId);
  }
  Object.assign(r, { paymentStatus: 'paid', commission, completedTime: iso(), grossEarning: round2(r.total - commission), changedAmount, transferredAmount });
  b.status = 'completed'; b.time.completed = iso(); b.receipt = r;
  const trip = b.tripId && state.intercityTrips.get(b.tripId);
  if (trip && trip.bookings.every((id) => { const x = state.bookings.get(id); return !x || ['completed', 'noShow', 'canceled'].includes(x.status); })) trip.status = 'completed';
  return R(200, { response: r });
}

function driverCancel(d, data) {
  const b = bookingFor(d, data);
  if (!b) return R(404, { msg: 'Booking not found' });
  if (['engaged', 'droppedOff', 'completed'].includes(b.status)) return R(2, { msg: `Booking is ${b.status}` });
  b.deniedBy.add(d.userId);
  b.driverId = null; b.status = 'pending'; b.time.driverCanceled = iso();
  b.reason = data.reason || data.reasonText || '';
  return R(200, { response: { bookId: b.bookId, status: 'canceled' } });
}

// ---- dispatcher: offers pending bookings to online drivers --------------------------------------
let lastDemand = now();
function dispatchTick() {
  for (const b of state.bookings.values()) {
    if (b.offeredTo && b.offerExpires && now() > b.offerExpires) { b.deniedBy.add(b.offeredTo); releaseOffer(b, 'timeout'); b.deniedUntil = now() + 120e3; }
    if (b.deniedUntil && now() > b.deniedUntil) { b.deniedBy.clear(); b.deniedUntil = 0; }
  }
  for (const d of state.drivers.values()) {
    if (!d.isOnline || !sockets.has(d.userId) || activeBookings(d).length) continue;
    // A driver holds up to the fleet's groupOffers offers at once (the app lists them together).
    const f = state.fleets.get(d.fleetId);
    const held = [...state.bookings.values()].filter((b) => b.offeredTo === d.userId).length;
    if (held >= f.groupOffers) continue;
    const cands = [...state.bookings.values()].filter((b) => b.fleetId === d.fleetId && b.status === 'pending' && !b.driverId
      && !b.offeredTo && !b.marketplace && !b.intercity && !b.reservation && !b.deniedBy.has(d.userId));
    // Queued drivers get offers first in queue order; everyone else by distance.
    cands.sort((a, c) => distance(d.location, a.pickup.geo) - distance(d.location, c.pickup.geo));
    const near = cands.filter((x) => !d.location || distance(d.location, x.pickup.geo) < 30000).slice(0, f.groupOffers - held);
    if (!near.length) continue;
    const q = S.queueOf(d);
    if (q && q.drivers[0] !== d.userId && q.drivers.some((u) => { const o = state.drivers.get(u); return o.isOnline && sockets.has(u) && !activeBookings(o).length; }) && q.drivers.indexOf(d.userId) > 0) continue;
    for (const b of near) {
      b.offeredTo = d.userId; b.offerExpires = now() + f.offerInterval * 1000;
      emitTo(d.userId, 'book', S.bookingJson(b, d));
    }
  }
  // New passenger demand while drivers are online.
  if (DEMAND_EVERY_S > 0 && now() - lastDemand > DEMAND_EVERY_S * 1000) {
    lastDemand = now();
    for (const f of state.fleets.values()) {
      const online = [...state.drivers.values()].filter((d) => d.fleetId === f.fleetId && d.isOnline);
      const waiting = [...state.bookings.values()].filter((b) => b.fleetId === f.fleetId && b.status === 'pending' && !b.reservation && !b.marketplace && !b.intercity);
      if (!online.length || waiting.length >= 3) continue;
      const near = online[Math.floor(Math.random() * online.length)].location || CENTER;
      const pax = [...state.passengers.values()][Math.floor(Math.random() * state.passengers.size)];
      const j = () => (Math.random() - 0.5) * 0.02;
      S.createBooking(f, { psg: pax.userId, paymentType: 1,
        pickup: S.makeAddress(`Pick-up near ${near[1].toFixed(4)},${near[0].toFixed(4)}`, near[0] + j(), near[1] + j()),
        destination: S.makeAddress('Drop-off in town', near[0] + j() * 3, near[1] + j() * 3) });
    }
  }
}
setInterval(dispatchTick, 3000).unref();

// ---- HTTP + Socket.IO ---------------------------------------------------------------------------
const server = http.createServer((req, res) => rest.handle(req, res, ctx));
const io = new Server(server, { cors: { origin: '*' }, pingInterval: 25000, pingTimeout: 20000, maxHttpBufferSize: 10e6 });
ctx.io = io;
ctx.H = H;

io.on('connection', (sock) => {
  sock.data.userId = null;
  const handshakeToken = sock.handshake.auth && sock.handshake.auth.token || sock.handshake.query && sock.handshake.query.token;
  if (handshakeToken) { const d = S.driverByToken(String(handshakeToken)); if (d) { sock.data.userId = d.userId; sockets.set(d.userId, sock); } }
  const events = ['login'].concat(Object.keys(H));
  for (const ev of events) {
    sock.on(ev, (...args) => {
      const ack = typeof args[args.length - 1] === 'function' ? args.pop() : null;
      let data = args[0];
      if (typeof data === 'string' && /^\s*[{[]/.test(data)) { try { data = JSON.parse(data); } catch (e) { /* keep the string */ } }
      if (data == null) data = {};
      let out;
      try {
        if (ev === 'login') out = loginResult(sock, data);
        else {
          const d = sock.data.userId && state.drivers.get(sock.data.userId);
          out = d ? H[ev](d, data, sock) : R(401, { msg: 'not logged in' });
        }
      } catch (e) {
        console.error(`[${ev}]`, e);
        out = R(500, { msg: String(e.message || e) });
      }
      if (process.env.LOG_EVENTS) console.log('<-', ev, JSON.stringify(data).slice(0, 200), '->', JSON.stringify(out).slice(0, 200));
      if (ack) ack(out);
    });
  }
  sock.on('disconnect', () => {
    const u = sock.data.userId;
    if (u && sockets.get(u) === sock) sockets.delete(u);
  });
});

server.listen(PORT, HOST, () => console.log(`fleet stand-in server on http://${HOST}:${PORT} (fleet "demo", driver "driver1"/"password")`));
module.exports = { server, io, H };
