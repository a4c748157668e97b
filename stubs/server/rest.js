// Stand-in for the fleet's back end: the REST paths the driver app calls (base, report and menu
// URLs all point here), plus /uploads/<id> and the /dev/* calls that play the passenger and
// dispatcher side. Every answer is built from the in-memory state in store.js.
'use strict';
const crypto = require('crypto');
const S = require('./store');
const { state, now, iso, newId, distance, round2 } = S;

// ---- request parsing ----------------------------------------------------------------------------
function readBody(req) {
  return new Promise((resolve) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', () => resolve(Buffer.alloc(0)));
  });
}
function parseMultipart(buf, boundary) {
  const fields = {}, files = [];
  const sep = Buffer.from('--' + boundary);
  let pos = buf.indexOf(sep);
  while (pos !== -1) {
    const next = buf.indexOf(sep, pos + sep.length);
    if (next === -1) break;
    const part = buf.slice(pos + sep.length + 2, next - 2); // skip CRLF after boundary and before next
    const headEnd = part.indexOf('\r\n\r\n');
    if (headEnd !== -1) {
      const head = part.slice(0, headEnd).toString();
      const data = part.slice(headEnd + 4);
      const name = (/name="([^"]*)"/i.exec(head) || [])[1] || '';
      const filename = (/filename="([^"]*)"/i.exec(head) || [])[1];
      const type = (/content-type:\s*([^\r\n]+)/i.exec(head) || [])[1] || 'application/octet-stream';
      if (filename !== undefined) files.push({ field: name, filename, type, data });
      else fields[name] = data.toString();
    }
    pos = next;
  }
  return { fields, files };
}
async function parseRequest(req) {
  const url = new URL(req.url, 'http://x');
  const query = Object.fromEntries(url.searchParams.entries());
  const raw = await readBody(req);
  const type = String(req.headers['content-type'] || '');
  let body = {}, files = [];
  if (raw.length) {
    if (type.includes('multipart/form-data')) {
      const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(type);
      if (m) { const p = parseMultipart(raw, m[1] || m[2]); body = p.fields; files = p.files; }
    } else if (type.includes('application/x-www-form-urlencoded')) {
      body = Object.fromEntries(new URLSearchParams(raw.toString()).entries());
    } else {
      try { body = JSON.parse(raw.toString()); } catch (e) { body = { raw: raw.toString() }; }
    }
  }
  for (const k of Object.keys(body || {})) { // form fields may carry JSON
    const v = body[k];
    if (typeof v === 'string' && /^\s*[{[]/.test(v)) { try { body[k] = JSON.parse(v); } catch (e) { /* keep */ } }
  }
  return { path: url.pathname.replace(/\/+$/, '') || '/', query, body: body == null ? {} : body, files, params: Object.assign({}, query, Array.isArray(body) ? {} : body) };
}
function send(res, status, obj, type) {
  const data = Buffer.isBuffer(obj) ? obj : Buffer.from(obj === undefined ? '' : JSON.stringify(obj));
  res.writeHead(status, { 'Content-Type': type || 'application/json; charset=utf-8', 'Content-Length': data.length });
  res.end(data);
}
const baseOf = (req) => `http://${req.headers.host || '127.0.0.1'}`;

// ---- shared shapes ------------------------------------------------------------------------------
function fleetInfo(f, req, returnCode) {
  const base = baseOf(req);
  return {
    returnCode, fleetId: f.fleetId, name: f.name, fleetName: f.name, phone: f.phone, logo: '', website: '',
    server: base, urlDispatch: base, serverReport: base, serverMenuApi: base, serverLocation: base, serverImage: base,
    serverSignUp: base + '/signup', serverSignUpNew: base + '/signup', serverSignUpCompleted: base + '/signup/done',
    clientId: f.clientId, clientSecret: f.clientSecret, tokenMapProvider: f.mapToken, menuToken: f.menuToken,
    currencyISO: f.currencyISO, currencies: [{ iso: f.currencyISO, symbol: f.currencySymbol }], unitDistance: f.unitDistance,
    globalZones: f.zones.map((z) => ({ _id: z._id, name: z.name, geo: z.geo })),
    vehicleTypes: f.vehicleTypes, services: f.services, carHailing: true, standInQueue: true, heatMap: true,
    marketplace: true, intercity: f.intercity, delivery: true, referralEnable: f.referral.enable,
  };
}
function walletJson(d) {
  const f = state.fleets.get(d.fleetId);
  const cur = f.currencyISO;
  const pending = d.cashTransactions.filter((t) => t.pending).reduce((s, t) => s - t.amount, 0);
  return {
    creditWallet: { creditWallet: { currencyISO: cur, value: d.creditWallet.balance }, minimum: { currencyISO: cur, value: f.lowDeposit }, maximum: { currencyISO: cur, value: 5000 } },
    cashWallet: {
      cashWallet: { currencyISO: cur, availableBalance: d.cashWallet.balance, currentBalance: round2(d.cashWallet.balance + pending), pendingBalance: round2(pending) },
      bankTransfer: { enableWithdrawToBank: true, minimum: { currencyISO: cur, value: 10 }, maximum: { currencyISO: cur, value: 1000 }, maxPerDay: 1000 },
      creditTransfer: { enableWithdrawToCredit: true, minimum: { currencyISO: cur, value: 1 }, maximum: { currencyISO: cur, value: 1000 }, maxPerDay: 1000 },
      description: 'Earnings from card and wallet trips. Transfer them to your bank or credit wallet.', banner: '',
    },
    bankAccount: d.bankProfile ? { isVerified: true, accountName: d.bankProfile.accountName, bankNumber: mask(d.bankProfile.bankNumber), bankName: d.bankProfile.bankName || '' } : null,
  };
}
const mask = (s) => (s ? 'XXXX' + String(s).slice(-4) : '');
function tripJson(t) {
  const books = t.bookings.map((id) => state.bookings.get(id)).filter(Boolean);
  const booked = books.reduce((s, b) => s + (b.seats || 1), 0);
  const reqSeats = t.requests.map((id) => state.bookings.get(id)).filter((b) => b && b.status === 'pending').reduce((s, b) => s + (b.seats || 1), 0);
  const minutes = Math.round((t.distance * 1000) / 15 / 60); // about 54 km/h between towns
  return {
    tripId: t.tripId, routeId: t.routeId, routeNumber: t.routeNumber, tripType: t.tripType, status: t.status,
    startTime: t.startTime, pickUpTime: t.pickUpTime, timezone: 'Asia/Ho_Chi_Minh', routeFromZoneName: t.routeFromZoneName, routeToZoneName: t.routeToZoneName,
    pickup: { address: t.from.name, name: t.from.name, geo: t.from.geo }, destination: { address: t.to.name, name: t.to.name, geo: t.to.geo },
    seats: t.seats, luggage: t.luggage, bookedSeats: booked, requiredSeats: reqSeats, availableSeats: Math.max(0, t.seats - booked),
    availableLuggage: Math.max(0, t.luggage - books.reduce((s, b) => s + (b.luggage || 0), 0)), currencyISO: t.currencyISO,
    estimate: { fare: round2(booked * t.price), totalWithoutPromo: round2(booked * t.price), duration: String(minutes), durationUnit: 'minute', distance: String(t.distance) },
    bookings: books.map((b) => S.bookingJson(b)), requests: t.requests.map((id) => state.bookings.get(id)).filter(Boolean).map((b) => S.bookingJson(b)),
  };
}
function routeJson(r, f, number, d) {
  const n = number === 2 ? 2 : 1;
  const setting = n === 2 ? r.routeTwoSetting : r.routeOneSetting;
  const departure = {};
  for (const t of state.intercityTrips.values()) {
    if (t.routeId !== r._id || t.routeNumber !== n || (d && t.driverId !== d.userId) || t.status === 'canceled') continue;
    departure[t.departureDate] = departure[t.departureDate] || {};
    departure[t.departureDate][t.departureTime] = (departure[t.departureDate][t.departureTime] || 0) + t.seats;
  }
  return { _id: r._id, routeId: r._id, routeNumber: n, firstLocation: { name: r.firstLocation.name }, secondLocation: { name: r.secondLocation.name },
    routeOneSetting: r.routeOneSetting, routeTwoSetting: r.routeTwoSetting, departure,
    pricePerSeat: setting.pricePerSeat, distance: setting.distance, currencyISO: f.currencyISO };
}
function inboxFor(d) {
  const f = state.fleets.get(d.fleetId);
  return f.inbox.filter((m) => !d.inboxDeleted.has(m.id) && (!m.userId || m.userId === d.userId))
    .map((m) => ({ id: m.id, _id: m.id, subject: m.subject, detail: m.body, body: m.body, createdDate: m.createdDate, read: d.inboxRead.has(m.id), contentType: m.contentType, url: m.url }));
}
const unreadCount = (d) => inboxFor(d).filter((m) => !m.read).length;
function completedOf(d, from, to) {
  const a = from ? Date.parse(from) : 0, z = to ? Date.parse(to) + (String(to).length <= 10 ? 864e5 : 0) : Infinity;
  return [...state.bookings.values()].filter((b) => b.driverId === d.userId && b.status === 'completed' && b.receipt)
    .filter((b) => { const t = Date.parse(b.time.completed); return t >= a && t <= z; })
    .sort((x, y) => Date.parse(y.time.completed) - Date.parse(x.time.completed));
}
// The date window of a report request; numbers in from/to are paging offsets, not dates.
function dates(p) {
  const d = (v) => (v != null && !/^\d+$/.test(String(v)) ? v : null);
  return [d(p.startDate) || d(p.fromDate) || d(p.from), d(p.endDate) || d(p.toDate) || d(p.to)];
}
function page(list, p) {
  const limit = Number(p.limit || p.pageSize || p.size || p.number || 20);
  const numeric = (v) => v != null && /^\d+$/.test(String(v));
  const offset = numeric(p.offset) ? Number(p.offset) : numeric(p.from) ? Number(p.from) : numeric(p.start) ? Number(p.start) : Math.max(0, (Number(p.page || p.pageIndex || 1) - 1)) * limit;
  return list.slice(offset, offset + limit);
}
function storeUpload(req, file, ownerId) {
  const id = newId('up');
  state.uploads.set(id, { mime: file.type, data: file.data, name: file.filename, ownerId });
  const ext = (/\.(\w+)$/.exec(file.filename || '') || [])[1];
  return `${baseOf(req)}/uploads/${id}${ext ? '.' + ext : ''}`;
}
const isImage = (buf) => buf && buf.length > 8 && ((buf[0] === 0xff && buf[1] === 0xd8) || buf.slice(1, 4).toString() === 'PNG' || buf.slice(8, 12).toString() === 'WEBP');

// ---- routes -------------------------------------------------------------------------------------
// Each: [method or '*', path regex, needs driver (or 'map': the fleet's map token), handler(p, ctx) -> [status, body] or body]
const routes = [];
const on = (method, re, auth, fn) => routes.push({ method, re, auth, fn });
const OK = (extra) => Object.assign({ returnCode: 200 }, extra || {});

// Public ------------------------------------------------------------------------------------------
on('GET', /^\/static\/([\w.-]+)\.json$/, false, (p, c) => ({ reset: false, domain: { server: baseOf(c.req), appId: c.m[1] } }));
on('POST', /^\/api\/fleet\/(info|get-by-id)$/, false, (p, c) => {
  const f = state.fleets.get(String(p.fleetId || '').trim().toLowerCase()) || state.fleets.get(String(p.fleetId || ''));
  if (!f) return { returnCode: 404, fleetId: p.fleetId || '', globalZones: [] };
  return fleetInfo(f, c.req, 200);
});
on('POST', /^\/oauth\/app\/token$/, false, (p) => {
  let d = null;
  if (p.grant_type === 'password') {
    d = S.findDriver(null, { userName: p.username || p.userName || '' });
    if (!d || d.password !== String(p.password || '')) return [400, { error: 'invalid_grant', message: 'Wrong user name or password' }];
  } else if (p.grant_type === 'device_token') {
    const ph = p.phone && (p.phone.number || p.phone);
    d = ph ? S.findDriver(null, { phone: ph }) : [...state.drivers.values()].find((x) => x.deviceToken && x.deviceToken === p.device_token);
    if (!d) return [400, { error: 'invalid_grant', message: 'Unknown device or phone' }];
  } else if (p.grant_type === 'refresh_token') {
    return [400, { error: 'unsupported_grant_type', message: 'Sign in again' }];
  } else return [400, { error: 'invalid_request', message: 'grant_type required' }];
  const fleet = state.fleets.get(d.fleetId);
  // The app's OAuth client is "driver_app_<fleetId>"; its secret is the fleet's clientSecret (the app may send none).
  if (p.client_id && p.client_id !== fleet.clientId) return [400, { error: 'invalid_client', message: 'Unknown client for this fleet' }];
  if (p.client_secret && p.client_secret !== fleet.clientSecret) return [400, { error: 'invalid_client', message: 'Wrong client secret' }];
  if (p.device_token) d.deviceToken = String(p.device_token);
  return S.issueToken(d);
});
on('POST', /^\/api\/v2\/resetPassword$/, false, (p) => {
  const d = S.findDriver(p.fleetId || null, { userName: p.userName || p.username, phone: p.phone && (p.phone.number || p.phone) });
  if (!d) return { returnCode: 404, msg: 'No driver with these details' };
  d.password = crypto.randomBytes(4).toString('hex');
  d.passwordChangeRequired = true;
  // Stand-in for the SMS/e-mail the real service sends: the new password goes to the server log.
  console.log(`[resetPassword] new password for ${d.userName}: ${d.password}`);
  return OK({ msg: `A new password was sent to ${d.phone.full}` });
});
// The banking form: which fields the fleet's payout gateway asks for (true = shown/required) and
// the banks to choose from. The driver's saved account comes with the wallet info.
on('POST', /^\/api\/v2\/get_required_fields$/, true, (p, c) => OK({ response: {
  gateway: p.gateway || 'Stripe', useIBAN: false, useSortCode: false, legalToken: false, showRelationship: false,
  bankName: true, hideBankName: false, accountName: true, bankNumber: true, routingNumber: true, sortCode: false,
  checkNumber: false, hideCheckNumber: true, ssn: false, hideSsn: true, birthDay: false, address: true, city: false, state: false,
  zipCode: false, driverIc: false, phone: false, email: false, verificationDocument: false, hideVerificationDocument: true, additionalDocument: false,
  bankInfo: state.fleets.get(c.d.fleetId).banks,
} }));
// The app's log priority (android.util.Log levels), per device; set with POST /dev/fleet {logLevel, device?}.
on('GET', /^\/api\/log_level$/, false, (p) => ({ level: state.logLevels.get(String(p.device || '')) ?? state.logLevels.get('*'), device: p.device || '' }));
on('GET', /^\/api\/setting\/referral_social$/, false, (p, c) => {
  const f = state.fleets.get(String(p.fleetId || ''));
  if (!f) return { returnCode: 404 };
  const code = p.code || p.promo || '';
  const text = f.referral.content.replace('{code}', code);
  const link = `${baseOf(c.req)}/refer?appId=sampletaxip&code=${encodeURIComponent(code)}`;
  return OK({ socialMedia: { sendReferralsCodeSubject: `Ride with ${f.name}`, sendReferralsCode: `${text} ${link}` },
    response: { content: text, link, amount: f.referral.amount, currencyISO: f.currencyISO } });
});
on('GET', /^\/uploads\/(\w+)(\.\w+)?$/, false, (p, c) => {
  const u = state.uploads.get(c.m[1]);
  if (!u) return [404, { error: 'not found' }];
  return { __raw: u.data, type: u.mime };
});
// The fleet's events pages (web pages the app shows; share buttons call the app's JSBridge).
function htmlPage(title, body) {
  const html = `<!DOCTYPE html><html><head><meta charset="utf-8"><title>${title}</title></head><body><h1>${title}</h1>${body}</body></html>`;
  return { __raw: Buffer.from(html), type: 'text/html; charset=utf-8' };
}
const esc = (t) => String(t).replace(/[&<>"]/g, (x) => `&#${x.charCodeAt(0)};`);
const tripsOf = (d) => [...state.bookings.values()].filter((b) => b.driverId === d.userId && b.status === 'completed').length;
function eventOf(p) {
  const d = state.drivers.get(String(p.userId || ''));
  const ev = d && state.fleets.get(d.fleetId).events.find((x) => x._id === p.eventId);
  return ev ? { d, ev } : null;
}
const share = (action, url) => `<button onclick='JSBridge.showMessageInNative(JSON.stringify({action:"${action}",shareUrl:"${url}"}))'>Share</button>`;
on('GET', /^\/events$/, false, (p, c) => {
  const d = state.drivers.get(String(p.userId || ''));
  if (!d) return [404, { error: 'not found' }];
  const q = `userType=driver&userId=${encodeURIComponent(d.userId)}`;
  return htmlPage('Events', state.fleets.get(d.fleetId).events.map((ev) =>
    `<p><a href="${baseOf(c.req)}/events-detail?${q}&eventId=${ev._id}">${esc(ev.name)}</a> ${Math.min(tripsOf(d), ev.target)}/${ev.target}</p>`).join(''));
});
on('GET', /^\/events-detail$/, false, (p, c) => {
  const e = eventOf(p);
  if (!e) return [404, { error: 'not found' }];
  const link = `${baseOf(c.req)}/events-detail?eventId=${e.ev._id}`;
  return htmlPage(esc(e.ev.name), `<p>${esc(e.ev.description)}</p><p>Your trips: ${Math.min(tripsOf(e.d), e.ev.target)}/${e.ev.target}, reward ${e.ev.reward}</p>`
    + `<p><a href="${baseOf(c.req)}/leaderboard?userType=driver&eventId=${e.ev._id}&userId=${encodeURIComponent(e.d.userId)}">Leaderboard</a></p>${share('shareEventUIView', link)}`);
});
on('GET', /^\/leaderboard$/, false, (p, c) => {
  const e = eventOf(p);
  if (!e) return [404, { error: 'not found' }];
  const rows = [...state.drivers.values()].filter((x) => x.fleetId === e.d.fleetId).sort((a, b) => tripsOf(b) - tripsOf(a))
    .map((x, i) => `<li>${i + 1}. ${esc(x.firstName || x.username || x.userId)} ${tripsOf(x)}</li>`).join('');
  return htmlPage(`${esc(e.ev.name)} leaderboard`, `<ol>${rows}</ol>${share('shareLeaderboardView', `${baseOf(c.req)}/leaderboard?eventId=${e.ev._id}`)}`);
});
on('GET', /^\/refer$/, false, (p) => ({ appId: p.appId || '', code: p.code || '', note: 'referral landing (stand-in)' }));

// Driver: settings, location, misc ---------------------------------------------------------------
on('POST', /^\/api\/location\/f1$/, true, (p, c) => { const g = c.geoOf(p); if (g) c.d.location = g; c.d.lastSeen = iso(); return OK(); });
on('POST', /^\/api\/notification_tracking$/, true, (p, c) => { c.d.tracked = (c.d.tracked || []).concat({ campaignId: p.campaignId, at: iso() }); return OK(); });
on('POST', /^\/api\/v3\/setting\/update_language$/, true, (p, c) => { if (p.language) c.d.language = String(p.language); return OK({ language: c.d.language }); });
on('POST', /^\/api\/v3\/setting\/other_apps$/, true, (p, c) => { c.d.otherApps = [].concat(p.appIds || p.apps || p.appId || p.list || []); return OK(); });
on('POST', /^\/api\/v3\/setting\/get_banner_ads$/, true, (p, c) => state.fleets.get(c.d.fleetId).banners.filter((b) => !p.type || b.type === p.type));
on('POST', /^\/api\/v3\/about\/get_content$/, true, (p, c) => { const a = state.fleets.get(c.d.fleetId).about; return OK(Object.assign({ response: a }, a)); });
// The fleet's face-mask rule (AppSettings.MaskFaceSetting), and whether the check is asked when the app opens.
const maskFace = (d) => { const f = state.fleets.get(d.fleetId); return (f.settings && f.settings.maskFace) || { isTurnOnVerify: false }; };
on('POST', /^\/api\/v3\/setting\/facemask$/, true, (p, c) => maskFace(c.d));
on('POST', /^\/api\/v3\/setting\/driver$/, true, (p, c) => {
  const m = maskFace(c.d);
  return { driverSetting: { needToVerify: { openApp: !!(m.isTurnOnVerify && m.needToVerify && m.needToVerify.openApp) } } };
});
on('POST', /^\/api\/v3\/setting\/check_facemask$/, true, (p, c) => {
  const f = c.files[0];
  // Stand-in: there is no face recognition; a real JPEG/PNG/WebP photo is stored and passes.
  if (!f || !isImage(f.data)) return { returnCode: 400, msg: 'A photo is required', isPassed: false, verified: false };
  c.d.faceMaskPassedAt = now();
  return OK({ isPassed: true, verified: true, url: storeUpload(c.req, f, c.d.userId) });
});
on('GET', /^\/api\/setting\/default_value_topup$/, true, (p, c) => {
  const f = state.fleets.get(c.d.fleetId);
  // One entry per quick-pick button, each with its amount per currency.
  const amounts = [10, 20, 50, 100].map((v) => ({ currencyISO: f.currencyISO, value: v }));
  return OK({ values: amounts, response: amounts.map((a) => ({ values: [a] })), minimum: 5, maximum: 500, currencyISO: f.currencyISO });
});
on('POST', /^\/api\/v3\/deeplink$/, true, (p, c) => {
  const id = newId('s');
  state.shortLinks.set(id, p.origin_url || p.url || '');
  return OK({ short_url: `${baseOf(c.req)}/s/${id}`, origin_url: p.origin_url || p.url || '', type: p.type || '' });
});
on('GET', /^\/s\/(\w+)$/, false, (p, c) => { const u = state.shortLinks.get(c.m[1]); return u ? { redirect: u } : [404, { error: 'not found' }]; });
on('POST', /^\/api\/v3\/tracking\/distance_time$/, true, (p, c) => { c.d.trackLog = (c.d.trackLog || []).slice(-50).concat({ at: iso(), log: p }); return [200, undefined]; });
on('POST', /^\/api\/v3\/heatmap_advance$/, true, (p, c) => {
  const f = state.fleets.get(c.d.fleetId);
  const cells = new Map();
  for (const b of state.bookings.values()) {
    if (b.fleetId !== f.fleetId || !b.pickup || Date.parse(b.time.created) < now() - 864e5) continue;
    const k = `${Math.round(b.pickup.geo[1] / f.heatmapRadius)}:${Math.round(b.pickup.geo[0] / f.heatmapRadius)}`;
    const cell = cells.get(k) || { lat: 0, lng: 0, n: 0 };
    cell.lat += b.pickup.geo[1]; cell.lng += b.pickup.geo[0]; cell.n++; cells.set(k, cell);
  }
  const coordinates = [...cells.values()].map((x) => ({ geo: [round6(x.lng / x.n), round6(x.lat / x.n)], weight: x.n }));
  return OK({ coordinates, radius: 40 });
});
const round6 = (x) => Math.round(x * 1e6) / 1e6;
on('POST', /^\/api\/v3\/eta\/eta_fare_street_hailing$/, true, (p, c) => {
  const f = state.fleets.get(c.d.fleetId);
  const a = c.geoOf(p.pickup || {}) || c.d.location, b = c.geoOf(p.destination || {});
  if (!b) return { returnCode: 400, msg: 'destination required' };
  const m = distance(a, b);
  const fare = S.fare(f, m, m / 8);
  return OK({ response: { etaFare: fare, distanceValue: round2(m), estimateValue: Math.round(m / 8), currencyISO: f.currencyISO }, etaFare: fare, currencyISO: f.currencyISO });
});
on('GET', /^\/api\/v3\/associate-dispatch$/, true, (p, c) => OK({ response: dispatchList(c.d) }));
on('POST', /^\/api\/v3\/associate-dispatch$/, true, (p, c) => {
  const ids = [].concat(p.ids || p.associates || p.list || []).map((x) => String(x._id || x.id || x));
  c.d.dispatchAssociate = ids.filter((id) => state.drivers.has(id) && id !== c.d.userId);
  return OK({ response: dispatchList(c.d) });
});
function dispatchList(d) {
  return [...state.drivers.values()].filter((x) => x.fleetId === d.fleetId && x.userId !== d.userId)
    .map((x) => ({ _id: x.userId, name: `${x.firstName} ${x.lastName}`, selected: d.dispatchAssociate.includes(x.userId) }));
}

// Bookings, marketplace ---------------------------------------------------------------------------
on('POST', /^\/api\/v3\/booking\/(accept|accept_pre)$/, true, (p, c) => c.H[c.m[1] === 'accept' ? 'accept' : 'acceptPre'](c.d, p));
on('POST', /^\/api\/v3\/booking\/get_info$/, true, (p, c) => {
  const b = state.bookings.get(String(p.bookId));
  if (!b || (b.driverId && b.driverId !== c.d.userId)) return { returnCode: 404, msg: 'Booking not found' };
  return OK({ response: S.bookingJson(b, c.d) });
});
function marketList(d) {
  return [...state.bookings.values()].filter((b) => b.fleetId === d.fleetId && b.marketplace && b.status === 'pending' && !b.driverId && !d.hiddenMarketplace.has(b.bookId));
}
on('POST', /^\/api\/v3\/marketplace\/get_bookings$/, true, (p, c) => {
  let list = marketList(c.d);
  const zones = [].concat(p.zoneIds || p.zones || p.zoneId || []).map((z) => String(z._id || z));
  if (zones.length) c.d.marketZones = zones;
  if (zones.length) list = list.filter((b) => zones.includes(zoneOf(b.pickup && b.pickup.geo, c.d.fleetId)._id));
  const from = p.fromDate || p.from || p.startDate, to = p.toDate || p.to || p.endDate;
  if (from && !isNaN(Date.parse(from))) list = list.filter((b) => Date.parse(b.pickUpTime) >= Date.parse(from));
  if (to && !isNaN(Date.parse(to))) list = list.filter((b) => Date.parse(b.pickUpTime) <= Date.parse(to) + (String(to).length <= 10 ? 864e5 : 0));
  c.d.marketPolls = (c.d.marketPolls || []).filter((t) => t > now() - 10e3).concat(now());
  if (c.d.marketPolls.length > 20) return { returnCode: 429, msg: 'Too many requests', list: [] };
  return OK({ list: page(list, p).map((b) => S.bookingJson(b, c.d)), total: list.length });
});
on('POST', /^\/api\/v3\/marketplace\/filter_setting$/, true, (p, c) => {
  const f = state.fleets.get(c.d.fleetId);
  const mine = c.d.marketZones || f.zones.map((z) => z._id);
  return OK({ zones: { value: f.zones.map((z) => ({ _id: z._id, zoneName: z.name, isCurrentZone: mine.includes(z._id) })) }, services: f.services, vehicleTypes: f.vehicleTypes, maxDays: 7 });
});
on('POST', /^\/api\/v3\/marketplace\/accept_booking$/, true, (p, c) => {
  const b = state.bookings.get(String(p.bookId));
  if (b && !b.marketplace) return { returnCode: 301, msg: 'Not a marketplace booking' };
  return c.H.accept(c.d, p);
});
on('POST', /^\/api\/v3\/marketplace\/deny_booking$/, true, (p, c) => {
  const list = Array.isArray(c.body) ? c.body : [].concat(p.list || p);
  for (const x of list) if (x && x.bookId) c.d.hiddenMarketplace.add(String(x.bookId));
  return OK({ denied: list.length });
});
function zoneOf(geo, fleetId) {
  const f = state.fleets.get(fleetId);
  return f.zones.slice().sort((a, b) => distance(geo, a.geo) - distance(geo, b.geo))[0];
}

// Intercity ---------------------------------------------------------------------------------------
function intercityNotes(d) {
  const mine = [...state.intercityTrips.values()].filter((t) => t.driverId === d.userId);
  const requested = mine.some((t) => t.requests.some((id) => { const b = state.bookings.get(id); return b && b.status === 'pending'; }));
  const scheduled = mine.some((t) => t.status === 'pending' || t.status === 'confirmed');
  // notifications: the routes (as the app's ScheduleItem) with a pending seat request, check = true.
  const asked = mine.filter((t) => t.requests.some((id) => { const b = state.bookings.get(id); return b && b.status === 'pending'; }));
  return OK({ checkRequested: requested, checkScheduled: scheduled, notifications: asked.map((t) => ({ _id: t.routeId, routeId: t.routeId, routeNumber: t.routeNumber, check: true })) });
}
on('GET', /^\/api\/v3\/intercity\/notifications$/, true, (p, c) => intercityNotes(c.d));
on('GET', /^\/api\/v3\/intercity\/route-notifications$/, true, (p, c) => intercityNotes(c.d));
on('GET', /^\/api\/v3\/intercity\/search-routes$/, true, (p, c) => {
  const f = state.fleets.get(c.d.fleetId);
  const has = (loc, q) => !q || loc.name.toLowerCase().includes(String(q).toLowerCase());
  const out = [];
  for (const r of f.routes) {
    if (has(r.firstLocation, p.departure) && has(r.secondLocation, p.arrival)) out.push(routeJson(r, f, 1, c.d));
    if (has(r.secondLocation, p.departure) && has(r.firstLocation, p.arrival)) out.push(routeJson(r, f, 2, c.d));
  }
  return out;
});
on('GET', /^\/api\/v3\/intercity\/routes$/, true, (p, c) => {
  const f = state.fleets.get(c.d.fleetId);
  let list = f.routes.flatMap((r) => [routeJson(r, f, 1, c.d), routeJson(r, f, 2, c.d)]);
  // "scheduled"/"mine": only directions the driver has offered trips on.
  if (p.type === 'scheduled' || p.type === 'mine') list = list.filter((x) => Object.keys(x.departure).length);
  // "requested": only directions where one of the driver's trips has a pending seat request.
  if (p.type === 'requested') list = list.filter((x) => [...state.intercityTrips.values()].some((t) => t.driverId === c.d.userId && t.routeId === x.routeId && t.routeNumber === x.routeNumber
    && t.requests.some((id) => { const b = state.bookings.get(id); return b && b.status === 'pending'; })));
  return page(list, p);
});
on('GET', /^\/api\/v3\/intercity\/routes\/([\w-]+)$/, true, (p, c) => {
  const f = state.fleets.get(c.d.fleetId);
  const r = f.routes.find((x) => x._id === c.m[1]);
  if (!r) return [404, { error: 'not found', message: 'Unknown route' }];
  const n = Number(p.routeNumber || p.number || 1);
  return Object.assign(routeJson(r, f, n, c.d), { tripType: p.tripType || 'offer',
    trips: [...state.intercityTrips.values()].filter((t) => t.routeId === r._id && t.routeNumber === n && t.driverId === c.d.userId).map(tripJson) });
});
on('GET', /^\/api\/v3\/intercity\/trips$/, true, (p, c) => {
  const list = [...state.intercityTrips.values()].filter((t) => t.driverId === c.d.userId && (!p.routeId || t.routeId === p.routeId) && (!p.routeNumber || t.routeNumber === Number(p.routeNumber)));
  return page(list, p).map(tripJson);
});
on('POST', /^\/api\/v3\/intercity\/trips$/, true, (p, c) => {
  const f = state.fleets.get(c.d.fleetId);
  const r = f.routes.find((x) => x._id === p.routeId);
  if (!r) return [400, { error: 'Unknown route', code: 'RouteNotFound' }];
  const n = Number(p.routeNumber) === 2 ? 2 : 1;
  if (p.tripType === 'preferred') {
    // A preferred trip: the driver's chosen slot on the day of departureDate, both in the trips' zone; it ends at
    // departureTime "MMM dd, yyyy HH:mm" (its time of day) and starts the fleet's preferred interval before.
    const hm = /(\d{1,2}):(\d{2})\s*([AP]M)?$/i.exec(String(p.departureTime || '').trim());
    const pm = hm && (hm[3] ? hm[3].toUpperCase() === 'PM' : Number(hm[1]) >= 12);
    const at = hm && !isNaN(Date.parse(p.departureDate)) ? S.zonedTime(S.zoneClock(p.departureDate).slice(0, 10), `${String((Number(hm[1]) % 12) + (pm ? 12 : 0)).padStart(2, '0')}:${hm[2]}`) : new Date(NaN);
    if (isNaN(at.getTime()) || at.getTime() < now()) return [400, { error: 'Departure date time invalid', code: 'DepartureTimeInvalid' }];
    const t = S.offerIntercityTrip(c.d, { routeId: r._id, routeNumber: n, startTime: at.toISOString(), pickUpTime: iso(at.getTime() - f.settings.general.preferredInterval * 60e3), tripType: 'preferred', seats: Number(p.seats) || 0 });
    return { returnCode: 200, code: 'Success', trip: tripJson(t) };
  }
  const setting = n === 2 ? r.routeTwoSetting : r.routeOneSetting;
  const date = String(p.departureDate || '').slice(0, 10), time = String(p.departureTime || '');
  if (!/^\d{4}-\d{2}-\d{2}$/.test(date) || !/^\d{1,2}:\d{2}$/.test(time)) return [400, { error: 'departureDate (yyyy-MM-dd) and departureTime (HH:mm) required', code: 'DepartureTimeInvalid' }];
  const start = S.zonedTime(date, time.padStart(5, '0'));
  if (start.getTime() < now()) return [400, { error: 'The departure is in the past', code: 'DepartureTimeInvalid' }];
  const day = setting.schedules.find((x) => x.dayOfWeek === new Date(`${date}T00:00:00Z`).getUTCDay());
  if (!day || !day.times.some((t) => t.hour === time.padStart(5, '0'))) return [400, { error: 'No departure at this time on this route', code: 'DepartureTimeInvalid' }];
  if ([...state.intercityTrips.values()].some((t) => t.driverId === c.d.userId && t.status !== 'canceled' && t.startTime === start.toISOString())) return [400, { error: 'You already offer a trip at this time', code: 'OverLapTrip' }];
  const t = S.offerIntercityTrip(c.d, { routeId: r._id, routeNumber: n, departureDate: date, departureTime: time.padStart(5, '0') });
  return { returnCode: 200, code: 'Success', trip: tripJson(t) }; // codes as the app names them
});
on('GET', /^\/api\/v3\/intercity\/(trips|finishedtrips)\/([\w-]+)$/, true, (p, c) => {
  const t = state.intercityTrips.get(c.m[2]);
  if (!t || t.driverId !== c.d.userId) return [404, { error: 'not found', message: 'Unknown trip' }];
  return tripJson(t);
});
on('POST', /^\/api\/v3\/intercity\/accept_trip$/, true, (p, c) => {
  // With a tripId only, the trip's oldest pending seat request is the one accepted.
  const t0 = !p.bookId && state.intercityTrips.get(String(p.tripId));
  const pendingId = t0 && t0.requests.find((id) => { const x = state.bookings.get(id); return x && x.status === 'pending'; });
  const b = state.bookings.get(String(p.bookId || pendingId));
  const t = state.intercityTrips.get(String(p.tripId || (b && b.tripId)));
  // No pending request left on the trip (taken or withdrawn): the app's TripNotFound.
  if (!b || !t || t.driverId !== c.d.userId) return [404, { error: 'not found', message: 'Unknown trip or booking', code: 'TripNotFound' }];
  if (b.status !== 'pending') return [400, { error: 'invalid_state', message: `Booking is ${b.status}` }];
  const free = tripJson(t).availableSeats;
  if ((b.seats || 1) > free) return [400, { error: 'no_seats', message: 'Not enough free seats' }];
  b.status = 'confirmed'; b.driverId = c.d.userId;
  t.requests = t.requests.filter((x) => x !== b.bookId); t.bookings.push(b.bookId); t.status = 'confirmed';
  return tripJson(t);
});
on('GET', /^\/api\/v3\/intercity\/getzonebygeo$/, true, (p, c) => {
  const g = c.geoOf({ geo: p.geo }) || c.d.location;
  const z = zoneOf(g, c.d.fleetId);
  return OK({ zoneName: z.name, zoneId: z._id, response: { _id: z._id, zoneName: z.name }, zones: state.fleets.get(c.d.fleetId).zones.map((x) => ({ _id: x._id, zoneName: x.name, isCurrentZone: x._id === z._id })) });
});

// A phone as the app's PhoneFormat {country, number, full, code}, from a string or an object.
function phoneOf(v) {
  if (!v) return null;
  if (typeof v === 'object') { const digits = String(v.number || v.full || '').replace(/\D/g, ''); return digits ? { country: v.country || '', number: String(v.number || digits), full: v.full || '+' + (v.code || '') + digits, code: v.code || '' } : null; }
  const digits = String(v).replace(/\D/g, '');
  return digits.length >= 3 ? { country: '', number: digits, full: String(v).trim().startsWith('+') ? '+' + digits : digits, code: '' } : null;
}
// Emergency ---------------------------------------------------------------------------------------
on('GET', /^\/api\/v3\/emergency\/get_contacts$/, true, (p, c) => OK({ response: c.d.contacts }));
on('POST', /^\/api\/v3\/emergency\/add_contact$/, true, (p, c) => {
  const phone = phoneOf(p.phone);
  if (!phone) return { returnCode: 400, msg: 'phone required' };
  if (c.d.contacts.length >= 5) return { returnCode: 406, msg: 'At most 5 contacts' };
  const ct = { _id: newId('ec'), name: String(p.name || ''), phone, autoAlert: !!p.autoAlert, relationship: p.relationship || '' };
  c.d.contacts.push(ct);
  return OK({ response: ct });
});
on('POST', /^\/api\/v3\/emergency\/update_contact$/, true, (p, c) => {
  const ct = c.d.contacts.find((x) => x._id === (p._id || p.id || p.contactId));
  if (!ct) return { returnCode: 404, msg: 'Unknown contact' };
  for (const k of ['name', 'relationship']) if (p[k] != null) ct[k] = String(p[k]);
  if (p.phone != null) { const ph = phoneOf(p.phone); if (!ph) return { returnCode: 400, msg: 'bad phone' }; ct.phone = ph; }
  if (p.autoAlert != null) ct.autoAlert = p.autoAlert === true || p.autoAlert === 'true';
  return OK({ response: ct });
});
on('POST', /^\/api\/v3\/emergency\/remove_contact$/, true, (p, c) => {
  const id = p._id || p.id || p.contactId;
  const before = c.d.contacts.length;
  c.d.contacts = c.d.contacts.filter((x) => x._id !== id);
  return before === c.d.contacts.length ? { returnCode: 404, msg: 'Unknown contact' } : OK();
});
on('POST', /^\/api\/v3\/emergency\/send_sms$/, true, (p, c) => {
  const b = state.bookings.get(String(p.bookId));
  const to = c.d.contacts.map((x) => x.phone.full);
  // Stand-in for the SMS gateway: the alert is recorded and logged.
  console.log(`[send_sms] SOS from ${c.d.userName} (booking ${b ? b.bookId : '-'}) to ${to.join(', ')}`);
  return OK({ sentTo: to });
});

// Wallets, top-ups, banking -----------------------------------------------------------------------
on('POST', /^\/api\/v3\/get_wallet_info$/, true, (p, c) => OK({ response: walletJson(c.d) }));
on('POST', /^\/api\/v3\/cash_wallet_info$/, true, (p, c) => { const w = walletJson(c.d).cashWallet; return OK(Object.assign({ response: w }, w)); });
on('POST', /^\/api\/v3\/check_bonus_top_up$/, true, (p, c) => {
  const amount = Number(p.amount || 0);
  const bonus = amount >= 50 ? round2(amount * 0.05) : 0; // fleet rule: 5% bonus from 50 up
  return OK({ bonus, amount, total: round2(amount + bonus), currencyISO: c.d.creditWallet.currencyISO });
});
on('POST', /^\/api\/v3\/withdrawal_request$/, true, (p, c) => {
  const d = c.d, amount = Number(p.amount), method = p.requestType || 'bankAccount'; // the app's "bankAccount" or "creditWallet"
  const w = walletJson(d).cashWallet, cur = w.cashWallet.currencyISO;
  if (!(amount > 0)) return { returnCode: 400, msg: 'Invalid amount' };
  if (d.cashTransactions.some((t) => t.pending)) return { returnCode: 485 };
  const toCredit = String(method).includes('credit');
  if (!toCredit && !d.bankProfile) return { returnCode: 484 };
  if (toCredit && amount < w.creditTransfer.minimum.value) return { returnCode: 487 };
  if (!toCredit && amount < w.bankTransfer.minimum.value) return { returnCode: 486 };
  if (amount > d.cashWallet.balance) return { returnCode: 488 };
  const today = d.cashTransactions.filter((t) => t.amount < 0 && t.createdDate.slice(0, 10) === iso().slice(0, 10)).reduce((s, t) => s - t.amount, 0);
  const maxPerDay = toCredit ? w.creditTransfer.maxPerDay : w.bankTransfer.maxPerDay;
  if (today + amount > maxPerDay) return { returnCode: toCredit ? 490 : 489, response: { currencyISO: cur, maxPerDay } };
  const tx = S.addTransaction(d, 'cash', -amount, toCredit ? 'Transfer to credit wallet' : `Withdrawal to bank ${mask(d.bankProfile.bankNumber)}`);
  tx.cashType = toCredit ? 'creditWallet' : 'bankAccount';
  if (toCredit) { const t2 = S.addTransaction(d, 'credit', amount, 'Transfer from cash wallet'); c.walletPush(d, 'credit', t2); }
  else tx.pending = true, tx.receiverAccount = String(d.bankProfile.bankNumber).slice(-4);
  c.walletPush(d, 'cash', tx);
  return OK({ response: { currencyISO: cur, amount, newBalance: d.cashWallet.balance, transactionId: tx._id } });
});
on('POST', /^\/api\/v3\/get_customer_by_phone$/, true, (p) => {
  const digits = String((p.phone && (p.phone.number || p.phone)) || '').replace(/\D/g, '');
  const pax = digits && [...state.passengers.values()].find((x) => x.phone.replace(/\D/g, '') === digits); // the whole number, country code first
  if (!pax) return { returnCode: 404, msg: 'No passenger with this phone', _id: null };
  return OK({ _id: pax.userId, userId: pax.userId, firstName: pax.firstName, lastName: pax.lastName, fullName: `${pax.firstName} ${pax.lastName}`.trim(), phone: pax.phone });
});
on('POST', /^\/api\/v3\/driver_topup_pax$/, true, (p, c) => {
  const pax = state.passengers.get(String(p.customerId || ''));
  const amount = Number(p.amount);
  if (!pax) return { returnCode: 404, msg: 'Unknown passenger' };
  if (!(amount > 0)) return { returnCode: 400, msg: 'Invalid amount' };
  if (c.d.creditWallet.balance < amount) return { returnCode: 308, msg: 'Your credit wallet balance is too low' };
  const tx = S.addTransaction(c.d, 'credit', -amount, `Top-up for passenger ${pax.phone}`);
  pax.walletBalance = round2(pax.walletBalance + amount);
  c.walletPush(c.d, 'credit', tx);
  return OK({ response: { amount, currencyISO: c.d.creditWallet.currencyISO, newBalance: c.d.creditWallet.balance, paxBalance: pax.walletBalance } });
});
// External payment gateways are not part of this stand-in: a wallet top-up answers "not available / unpaid".
on('POST', /^\/api\/v3\/topup_by_wallet$/, true, () => ({ returnCode: 503, msg: 'External wallet top-up is not available on this server', isPaid: false,
  response: { message: 'External wallet top-up is not available on this server' } }));
// A new card's set-up at the card gateway: the client secret the app's Stripe client confirms the card with (that stand-in declines).
on('POST', /^\/api\/v3\/payment\/get_client_secret$/, true, (p, c) => OK({ clientSecret: `${newId('seti_')}_secret_${newId('')}` }));
on('POST', /^\/api\/v3\/check_stripe_ACHToken$/, true, (p, c) => { const b = c.d.bankProfile; // the saved account (masked) and whether it is verified
  return OK({ status: b ? 'verified' : 'unverified', isActive: !!b, response: { isVerified: !!b, bankInfo: b ? Object.assign({}, b, { bankNumber: mask(b.bankNumber) }) : null } }); });
on('POST', /^\/api\/v3\/update_bank_profile$/, true, (p, c) => {
  const acct = p.bankNumber || p.accountNumber || p.IBAN;
  const name = p.accountName || p.accountHolder;
  if (!name || !acct) return { returnCode: 400, response: { message: 'accountName and bankNumber required' } };
  if (!/^[A-Za-z0-9 -]{4,34}$/.test(String(acct))) return { returnCode: 400, response: { message: 'The account number looks wrong' } };
  c.d.bankProfile = Object.assign({}, c.d.bankProfile || {}, p, { accountName: String(name), bankNumber: String(acct), updatedDate: iso() });
  const shown = Object.assign({}, c.d.bankProfile, { bankNumber: mask(acct) });
  return OK({ response: { message: 'saved', bankInfo: shown }, bankInfo: shown });
});
on('POST', /^\/api\/v3\/remove_bank_profile$/, true, (p, c) => { const had = !!c.d.bankProfile; c.d.bankProfile = null; return had ? OK() : { returnCode: 404 }; });
on('POST', /^\/api\/v3\/gateway_file_id$/, true, (p, c) => {
  // A verification document for the payout gateway: an uploaded URL of this server, or the file itself in base64.
  const doc = String(p.verificationDocument || p.url || p.fileUrl || '');
  const up = (/\/uploads\/(\w+)/.exec(doc) || [])[1];
  let id = up && state.uploads.has(up) ? up : null;
  if (!id && doc.length > 100 && /^[A-Za-z0-9+/=\s]+$/.test(doc)) {
    const data = Buffer.from(doc, 'base64');
    if (isImage(data)) { id = newId('up'); state.uploads.set(id, { mime: 'image/jpeg', data, name: 'document', ownerId: c.d.userId }); }
  }
  if (!id) return { returnCode: 400, response: { message: 'The document is not a readable image' } };
  return OK({ response: { fileId: 'file_' + id }, fileId: 'file_' + id });
});

// Referral ----------------------------------------------------------------------------------------
on('POST', /^\/api\/v3\/referral\/edit_code$/, true, (p, c) => {
  // A driver may change the referral code once; refusals come back as ApiError codes.
  const code = String(p.referralCode || p.code || '').trim().toUpperCase();
  if (c.d.referralEdited) return [400, { error: 'The referral code was already changed', code: 'CodeUpdatedAlready' }];
  if (!/^[A-Z0-9]{4,12}$/.test(code)) return [400, { error: 'Use 4 to 12 letters or digits', code: 'InvalidCode' }];
  if ([...state.drivers.values()].some((x) => x !== c.d && x.referralCode === code)) return [400, { error: 'This code is taken', code: 'CodeAlreadyExists' }];
  c.d.referralCode = code; c.d.referralEdited = true;
  return OK({ code: 'Success', response: { referralCode: code }, referralCode: code });
});
// The driver keeps the current code: it becomes final (no later edit).
on('POST', /^\/api\/v3\/referral\/edited_code$/, true, (p, c) => { c.d.referralEdited = true; return OK({ edited: true, code: c.d.referralCode, referralCode: c.d.referralCode }); });

// Chat and uploads --------------------------------------------------------------------------------
on('POST', /^\/api\/v3\/(chat|delivery)\/upload$/, true, (p, c) => {
  if (!c.files.length) return [400, { error: 'invalid_request', message: 'No file' }];
  return c.files.map((f) => storeUpload(c.req, f, c.d.userId));
});
on('GET', /^\/api\/v3\/logchat$/, true, (p, c) => {
  const b = state.bookings.get(String(p.bookId));
  if (!b || b.driverId !== c.d.userId) return [];
  return (state.chats.get(b.bookId) || []).map((m) => Object.assign({}, m, { isSender: m.senderAppType === 'driver' }));
});

// Reports (report URL) ----------------------------------------------------------------------------
on('POST', /^\/api\/v1\/report\/driver-earning$/, true, (p, c) => {
  const day = p.date ? String(p.date).slice(0, 10) : iso().slice(0, 10);
  const from = p.from || p.fromDate || day, to = p.to || p.toDate || day;
  const done = completedOf(c.d, from, to);
  const all = [...state.bookings.values()].filter((b) => b.driverId === c.d.userId || b.deniedBy.has(c.d.userId));
  const canceled = all.filter((b) => b.time.driverCanceled).length;
  return { trips: done.length, grossEarning: round2(done.reduce((s, b) => s + b.receipt.total, 0)),
    totalEarning: round2(done.reduce((s, b) => s + b.receipt.grossEarning, 0)), currencyISO: state.fleets.get(c.d.fleetId).currencyISO, from, to,
    acceptance: all.length ? round2((100 * all.filter((b) => b.driverId === c.d.userId).length) / all.length) : 100,
    rating: c.d.rating, cancellation: all.length ? round2((100 * canceled) / all.length) : 0 };
});
on('POST', /^\/api\/v1\/report\/get-inbox-app$/, true, (p, c) => { const l = inboxFor(c.d); return OK({ response: page(l, p), list: page(l, p), total: l.length, unread: unreadCount(c.d) }); });
on('POST', /^\/api\/v1\/report\/inbox-notification$/, true, (p, c) => OK({ unread: unreadCount(c.d) }));
on('GET', /^\/api\/v1\/object\/InboxContent\/([\w-]+)$/, true, (p, c) => {
  const m = inboxFor(c.d).find((x) => x.id === c.m[1]);
  if (!m) return [404, { error: 'not found', message: 'Unknown message' }];
  c.d.inboxRead.add(m.id);
  return { id: m.id, subject: m.subject, createdDate: m.createdDate, contentType: m.contentType, url: m.url, inboxContent: m.body, body: m.body };
});
on('POST', /^\/api\/v1\/report\/list-tickets-by-driver-and-status$/, true, (p, c) => {
  let list = completedOf(c.d, ...dates(p));
  if (p.type === 'intercity' || p.status === 'intercity') list = list.filter((b) => b.intercity);
  else if (p.type === 'delivery') list = list.filter((b) => b.delivery);
  else list = list.filter((b) => !b.delivery && !b.intercity);
  return OK({ response: page(list, p).map(receiptJson), total: list.length });
});
// A finished trip's receipt as the app's Receipt model reads it: addresses as text, isMinimum 0/1, how it was paid.
const paidBy = { 1: 'cash', 13: 'paxWallet', 16: 'fleetCard', 17: 'qrCode' };
const receiptJson = (b) => Object.assign({}, b.receipt, { pickup: b.pickup ? b.pickup.address : '', destination: b.destination ? b.destination.address : '',
  extraDestination: b.extraDestination.map((x) => ({ address: x.address })), isMinimum: b.receipt.isMinimum ? 1 : 0,
  transactionStatus: paidBy[b.receipt.paymentType] || 'prepaid', otherFeesDetails: b.receipt.otherFeesDetails || '', typeBooking: b.jobType === 'transport' ? (b.reservation ? 'reservation' : 'asap') : b.jobType, carTypeService: b.jobType, deliveryInfo: b.deliveryInfo });
on('POST', /^\/api\/v1\/report\/list-tickets-by-driver$/, true, (p, c) => {
  // paymentType is the report filter's index: 0 all, 1 personal card, 2 cash, 6 fleet card, 11 QR, 14 wallet; the rest
  // (canceled, no-show, incident, corporate...) match none of the finished trips here.
  const byFilter = { 1: [2, 3], 2: [1], 6: [16], 11: [17], 14: [13] };
  const types = Number(p.paymentType) ? byFilter[Number(p.paymentType)] || [] : null;
  const list = completedOf(c.d, ...dates(p)).filter((b) => !(p.currencyISO || p.currency) || b.currencyISO === (p.currencyISO || p.currency))
    .filter((b) => !types || types.includes(b.receipt.paymentType));
  const sum = (k) => round2(list.reduce((s, b) => s + (Number(b.receipt[k]) || 0), 0));
  const total = { totalReceipts: list.length, fare: sum('fare'), subTotal: sum('subTotal'), tax: sum('tax'), taxActive: true, tip: sum('tip'), tipActive: true,
    techFee: sum('techFee'), techFeeActive: true, tollFee: sum('tollFee'), tollFeeActive: true, promoAmount: sum('promoAmount'), total: sum('total'),
    airportSurcharge: 0, airportActive: false, meetDriverFee: 0, meetDriverActive: false, tipAfterCompleted: 0, transactionFee: 0,
    partnerCommission: sum('commission'), driverDeduction: sum('commission'), grossEarning: sum('total'), netEarning: sum('grossEarning'), ridePayment: sum('total') };
  return OK({ response: { ticket: page(list, p).map(receiptJson), total } });
});
on('POST', /^\/api\/v1\/report\/app-referral-history$/, true, (p, c) => {
  const f = state.fleets.get(c.d.fleetId);
  const list = c.d.referredUsers.map((r) => ({ refereeName: r.name, firstBookingDate: r.date, userId: r.userId, earning: r.earning }));
  return OK({ list: page(list, p), summary: { total: list.length, size: list.length, activeReferees: list.filter((r) => r.earning > 0).length,
    totalEarning: [{ currencyISO: f.currencyISO, value: round2(list.reduce((s, r) => s + r.earning, 0)) }] } });
});
on('POST', /^\/api\/v1\/report\/referral-earning$/, true, (p, c) => {
  const ids = new Set(c.d.referredUsers.map((r) => r.userId));
  const f = state.fleets.get(c.d.fleetId);
  const ticket = [...state.bookings.values()].filter((b) => b.status === 'completed' && ids.has(b.psg.userId) && b.receipt)
    .map((b) => ({ bookId: b.bookId, customerName: b.receipt.psgName, subTotalAfterPromotion: b.receipt.subTotal, referralEarning: round2(b.receipt.subTotal * 0.05), completedTime: b.receipt.completedTime, currencyISO: b.currencyISO }));
  const subtotal = round2(ticket.reduce((s, t) => s + t.subTotalAfterPromotion, 0));
  return OK({ response: { ticket: page(ticket, p), total: { size: ticket.length, subTotalAfterPromotion: subtotal, referralEarning: round2(subtotal * 0.05), currencyISO: f.currencyISO } } });
});
// Cash-wallet entries under the app's types: netEarning (a trip's earning), bankAccount / creditWallet (transfers out),
// updatedBalance (a fleet edit); the amount is unsigned, the type tells the direction.
const cashType = (t) => t.cashType || (t.bookId ? 'netEarning' : 'updatedBalance');
const txJson = (t) => ({ _id: t._id, date: t.createdDate, createdDate: t.createdDate, type: cashType(t), reason: t.reason, description: t.description,
  receiverAccount: t.receiverAccount || '', bookId: t.bookId, currencyISO: t.currencyISO, amount: cashType(t) === 'updatedBalance' ? t.amount : Math.abs(t.amount), newBalance: t.newBalance, pending: !!t.pending });
on('POST', /^\/api\/v1\/report\/transaction-history$/, true, (p, c) => {
  const types = [].concat(p.transactionType || []).map(String);
  const l = types.length && !types.includes('all') ? c.d.cashTransactions.filter((t) => types.includes(cashType(t))) : c.d.cashTransactions;
  return OK({ response: page(l, p).map(txJson), list: page(l, p).map(txJson), total: l.length }); });
on('POST', /^\/api\/v1\/report\/driver-deposit-mobile$/, true, (p, c) => {
  // Credit-wallet entries in the app's shape: type is its numeric code (1 balance edit, 2 booking deduction, 4 transfer).
  const code = (t) => (t.kind != null ? t.kind : t.bookId ? 2 : /transfer/i.test(t.reason || '') ? 4 : 1);
  const json = (t) => ({ _id: t._id, dateAndTime: t.createdDate, type: code(t), reason: t.bookId || t.reason, bookingId: t.bookId, currency: t.currencyISO, amount: t.amount, walletName: 'credit' });
  const types = [].concat(p.transactionType || []).map(String);
  const l = types.length ? c.d.transactions.filter((t) => types.includes(String(code(t)))) : c.d.transactions; return OK({ response: page(l, p).map(json), list: page(l, p).map(json), total: l.length }); });
on('POST', /^\/api\/v1\/report\/get-settlement-history$/, true, (p, c) => {
  // A settlement closes each day of cash-wallet earnings.
  const days = new Map();
  for (const t of c.d.cashTransactions) { const k = t.createdDate.slice(0, 10); days.set(k, round2((days.get(k) || 0) + t.amount)); }
  const list = [...days.entries()].map(([date, amount]) => ({ _id: 'st-' + date, settledDate: date, date, amount, currencyISO: c.d.cashWallet.currencyISO,
    note: date < iso().slice(0, 10) ? 'Settled' : 'Pending (today)', status: date < iso().slice(0, 10) ? 'paid' : 'pending' }));
  return OK({ response: page(list, p), list: page(list, p), total: list.length });
});
on('POST', /^\/api\/v1\/report\/get-report-settlement$/, true, (p, c) => {
  const done = completedOf(c.d, ...dates(p)).filter((b) => !p.currencyISO || b.currencyISO === p.currencyISO);
  const sum = (k) => round2(done.reduce((s, b) => s + (Number(b.receipt[k]) || 0), 0));
  return OK({ response: { totalBookings: done.length, total: sum('total'), commission: sum('commission'), netEarning: sum('grossEarning'), currencyISO: c.d.cashWallet.currencyISO,
    cash: round2(done.filter((b) => b.receipt.paymentType === 1).reduce((s, b) => s + b.receipt.total, 0)), tickets: page(done, p).map((b) => b.receipt) } });
});

// Menu (menu URL; header "Token <menuToken>") -----------------------------------------------------
function menuFleet(req) {
  const tok = String(req.headers.authorization || req.headers.token || '').replace(/^Token\s+/i, '');
  return [...state.fleets.values()].find((f) => f.menuToken === tok) || null;
}
on('GET', /^\/menu\/([\w-]+)$/, false, (p, c) => {
  const f = menuFleet(c.req);
  if (!f) return [401, { error: 'invalid_request', message: 'menu token' }];
  const m = f.menus.get(c.m[1]);
  if (!m) return { returnCode: 404, categories: [] };
  const menu = Object.assign({}, m, { currencyISO: p.currencyISO || f.currencyISO });
  return OK(Object.assign({ response: menu }, menu));
});
on('POST', /^\/item\/get_items_output_data$/, false, (p, c) => {
  const f = menuFleet(c.req);
  if (!f) return [401, { error: 'invalid_request', message: 'menu token' }];
  const m = f.menus.get(String(p.menuId || '')) || [...f.menus.values()][0];
  const items = new Map(m.categories.flatMap((cat) => cat.items.map((i) => [i._id, i])));
  const selected = [].concat(p.selectedItems || p.items || []);
  const data = selected.map((s) => { const it = items.get(s._id || s.itemId || s.id || s); const q = Number(s.quantity || 1);
    return it ? { _id: it._id, name: it.name, quantity: q, price: it.price, total: round2(it.price * q) } : null; }).filter(Boolean);
  return OK({ data, total: round2(data.reduce((s, x) => s + x.total, 0)), currencyISO: p.currencyISO || f.currencyISO, limit: 20, minStartReservation: 30 });
});

// Translation and map provider fall-backs (caller-supplied URLs may point here) --------------------
on('GET', /^\/(api\/)?translate$/, true, (p) => ({ returnCode: 501, msg: 'No translation service on this server', input: p.input || '', to: p.to || '', translatedText: null }));
function knownPlaces(fleetId) {
  const f = state.fleets.get(fleetId), out = [];
  for (const q of f.queues) out.push({ name: q.name, address: q.name, geo: q.geo });
  for (const r of f.routes) out.push({ name: r.firstLocation.name, address: r.firstLocation.name, geo: r.firstLocation.geo }, { name: r.secondLocation.name, address: r.secondLocation.name, geo: r.secondLocation.geo });
  for (const b of state.bookings.values()) if (b.fleetId === fleetId) for (const a of [b.pickup, b.destination]) if (a && a.geo) out.push({ name: a.address, address: a.address, geo: a.geo });
  const seen = new Set();
  return out.filter((x) => x.address && !seen.has(x.address) && seen.add(x.address));
}
on('*', /^\/api\/mapProvider\/place\/autocomplete$/, 'map', (p, c) => {
  const q = String(p.input || p.query || '').toLowerCase();
  const list = knownPlaces(c.fleet.fleetId).filter((x) => x.address.toLowerCase().includes(q)).slice(0, 10);
  return OK({ status: list.length ? 'OK' : 'ZERO_RESULTS', predictions: list.map((x, i) => ({ place_id: `${x.geo[1]},${x.geo[0]}`, description: x.address, structured_formatting: { main_text: x.name } })), response: list });
});
on('*', /^\/api\/mapProvider\/place\/details$/, 'map', (p, c) => {
  const x = knownPlaces(c.fleet.fleetId).find((k) => `${k.geo[1]},${k.geo[0]}` === String(p.placeid || p.place_id || ''));
  if (!x) return { returnCode: 404, status: 'NOT_FOUND' };
  return OK({ status: 'OK', result: { name: x.name, formatted_address: x.address, geometry: { location: { lat: x.geo[1], lng: x.geo[0] } } } });
});
on('*', /^\/api\/mapProvider\/geoCoding$/, 'map', (p, c) => {
  const g = c.geoOf(p) || c.geoOf({ geo: p.latlng ? String(p.latlng).split(',').reverse().join(',') : null });
  if (!g) return { returnCode: 400, status: 'INVALID_REQUEST' };
  const near = knownPlaces(c.fleet.fleetId).sort((a, b) => distance(g, a.geo) - distance(g, b.geo))[0];
  return OK({ status: near ? 'OK' : 'ZERO_RESULTS', results: near ? [{ formatted_address: near.address, geometry: { location: { lat: g[1], lng: g[0] } } }] : [], response: near || null });
});
on('*', /^\/api\/mapProvider\/directions$/, 'map', (p, c) => {
  const parse = (s) => { const [lat, lng] = String(s || '').split(',').map(Number); return isNaN(lat) || isNaN(lng) ? null : [lng, lat]; };
  const a = parse(p.origin), b = parse(p.destination);
  if (!a || !b) return { returnCode: 400, status: 'INVALID_REQUEST' };
  // Straight lines through the waypoints ("optimize:true|lat,lng|..."), one leg each: this stand-in has no road network.
  const pts = [a, ...String(p.waypoints || '').split('|').map(parse).filter(Boolean), b];
  const legs = pts.slice(1).map((q, i) => { const m = distance(pts[i], q); return { distance: { value: Math.round(m), text: `${(m / 1000).toFixed(1)} km` },
    duration: { value: Math.round(m / 8), text: `${Math.round(m / 480)} min` }, start_location: { lat: pts[i][1], lng: pts[i][0] }, end_location: { lat: q[1], lng: q[0] } }; });
  return OK({ status: 'OK', routes: [{ legs, overview_polyline: { points: encodePolyline(pts) } }] });
});
function encodePolyline(pts) {
  let out = '', pl = 0, pg = 0;
  const enc = (v) => { v = v < 0 ? ~(v << 1) : v << 1; let s = ''; while (v >= 0x20) { s += String.fromCharCode((0x20 | (v & 0x1f)) + 63); v >>= 5; } return s + String.fromCharCode(v + 63); };
  for (const [lng, lat] of pts) { const la = Math.round(lat * 1e5), lo = Math.round(lng * 1e5); out += enc(la - pl) + enc(lo - pg); pl = la; pg = lo; }
  return out;
}

// Dev calls: the passenger / dispatcher side of the stand-in ---------------------------------------
on('POST', /^\/dev\/bookings$/, false, (p, c) => {
  const f = state.fleets.get(p.fleetId || 'demo');
  const g = c.geoOf(p.pickup || {}) || [c.CENTER[0] + 0.005, c.CENTER[1] + 0.005];
  const dg = c.geoOf(p.destination || {}) || [g[0] + 0.02, g[1] + 0.01];
  const pax = state.passengers.get(p.psg || 'pax-1') || [...state.passengers.values()][0];
  const b = S.createBooking(f, { psg: pax.userId, reservation: !!p.reservation, marketplace: !!p.marketplace, pickUpTime: p.pickUpTime, paymentType: Number(p.paymentType || 1),
    pickup: S.makeAddress((p.pickup && p.pickup.address) || 'Dev pick-up', g[0], g[1]), destination: S.makeAddress((p.destination && p.destination.address) || 'Dev drop-off', dg[0], dg[1]),
    jobType: p.jobType, deliveryInfo: p.deliveryInfo, flight: p.flight, seats: Number(p.seats) || 0, luggage: Number(p.luggage) || 0, note: p.note,
    extraDestination: [].concat(p.extraDestination || []).map((x) => { const xg = c.geoOf(x) || [g[0] + 0.01, g[1] + 0.005]; return S.makeAddress(x.address || 'Dev stop', xg[0], xg[1]); }) });
  // {driver: userId}: the dispatcher assigns the booking to that driver at once (a reservation is confirmed, as an accepted one is).
  const d = p.driver ? state.drivers.get(String(p.driver)) : null;
  if (d) { b.driverId = d.userId; b.status = p.reservation ? 'confirmed' : 'booked'; b.time.booked = iso(); }
  return OK({ bookId: b.bookId, booking: S.bookingJson(b, d) });
});
// A trip the driver has run (the same steps the app sends: accept, arrive, pick up, drop, complete), so that
// history and reports have finished trips: {userId?, paymentType?, delivery?}.
on('POST', /^\/dev\/trips$/, false, (p, c) => {
  const d = state.drivers.get(p.userId || 'drv-1');
  const f = state.fleets.get(d.fleetId);
  const g = [c.CENTER[0] + 0.005, c.CENTER[1] + 0.005];
  const b = S.createBooking(f, { psg: p.psg || 'pax-1', paymentType: Number(p.paymentType || 1), jobType: p.delivery ? 'delivery' : 'transport',
    pickup: S.makeAddress('12 Market Street', g[0], g[1]), destination: S.makeAddress('88 Harbour Road', g[0] + 0.02, g[1] + 0.01),
    deliveryInfo: p.delivery ? { recipients: [{ order: 1, name: 'Chen Commuter', phone: '+19000000103' }] } : null });
  for (const step of ['accept', 'arrive_booking', 'pickup', 'drop', 'complete']) {
    const r = c.H[step](d, { bookId: b.bookId, distanceTour: 3000 });
    if (![1, 200].includes(r.returnCode)) return [409, { error: `${step}: ${r.msg || r.returnCode}` }];
  }
  return OK({ bookId: b.bookId, total: b.receipt.total });
});
on('POST', /^\/dev\/bookings\/(\w+)\/cancel$/, false, (p, c) => {
  const b = state.bookings.get(c.m[1]);
  if (!b) return [404, { error: 'not found' }];
  if (['droppedOff', 'completed'].includes(b.status)) return { returnCode: 2, msg: `Booking is ${b.status}` };
  b.status = 'canceled'; b.canceledBy = p.by === 'cc' ? 'cc' : 'passenger'; b.time.canceled = iso();
  if (b.offeredTo) c.releaseOffer(b, 'canceled');
  if (b.driverId) c.emitTo(b.driverId, 'book', S.bookingJson(b));
  return OK();
});
on('POST', /^\/dev\/chat$/, false, (p, c) => {
  const b = state.bookings.get(String(p.bookId));
  if (!b) return [404, { error: 'not found' }];
  const text = String(p.message || '');
  const cid = `chat-${b.bookId}-${now()}`;
  const m = { bookId: b.bookId, id: cid, chatId: cid, message: text, body: text, isSender: false, senderAppType: 'passenger',
    firstName: b.psg.firstName, lastName: b.psg.lastName, time: String(now()), createdDate: iso(), status: 1, messageType: 'text' };
  if (!state.chats.has(b.bookId)) state.chats.set(b.bookId, []);
  state.chats.get(b.bookId).push(m);
  const delivered = b.driverId ? c.emitTo(b.driverId, 'chat', m) : false;
  return OK({ delivered, message: m });
});
// The passenger's side of a VoIP call to the booking's driver: {bookId, state} with state as Linphone names it
// (IncomingReceived rings, End hangs up); the stand-in has no voice, only the call's states.
on('POST', /^\/dev\/call$/, false, (p, c) => {
  const b = state.bookings.get(String(p.bookId));
  if (!b || !b.driverId) return [404, { error: 'not found' }];
  const call = { bookId: b.bookId, state: String(p.state || 'IncomingReceived'), name: `${b.psg.firstName} ${b.psg.lastName}`.trim(), serverName: `${b.psg.userId}@${b.fleetId}` };
  return OK({ delivered: c.emitTo(b.driverId, 'call', call), call });
});
on('POST', /^\/dev\/inbox$/, false, (p, c) => {
  const f = state.fleets.get(p.fleetId || 'demo');
  const m = { id: newId('ib'), subject: String(p.subject || 'Notice'), body: String(p.body || ''), contentType: 'text', url: p.url || '', createdDate: iso(), userId: p.userId || null };
  f.inbox.unshift(m);
  for (const d of state.drivers.values()) if (d.fleetId === f.fleetId && (!m.userId || m.userId === d.userId))
    c.emitTo(d.userId, 'notification', { title: m.subject, body: m.body, campaignId: m.id, deeplink: m.url || '', imageMode: '', image: '', thumbnail: '', sound: '',
      id: m.id, subject: m.subject, detail: m.body, createdDate: m.createdDate });
  return OK({ id: m.id });
});
on('POST', /^\/dev\/message$/, false, (p, c) => {
  // signOut: the fleet's message ends the session (serverMessage, code 10) and the account is deactivated
  // until POST /dev/message {activate:true}; otherwise a popup.
  let n = 0;
  for (const d of state.drivers.values()) {
    if (p.userId && p.userId !== d.userId) continue;
    if (p.activate) { d.active = true; n++; continue; }
    if (p.signOut) { d.active = false; d.isOnline = false; n += c.emitTo(d.userId, 'serverMessage', { returnCode: 10, msg: String(p.message || '') }) ? 1 : 0; const so = c.sockets.get(d.userId); if (so) setTimeout(() => so.disconnect(true), 200); }
    else n += c.emitTo(d.userId, 'popup', { id: newId('msg'), key: 'fleet_message', message: String(p.message || '') }) ? 1 : 0;
  }
  return OK({ delivered: n });
});
on('POST', /^\/dev\/fleet$/, false, (p, c) => {
  // Fleet settings the dispatcher side may change, e.g. {minAppVersion: 500} to force an update at login.
  const f = state.fleets.get(p.fleetId || 'demo');
  if (!f) return [404, { error: 'not found' }];
  for (const k of ['minAppVersion', 'offerInterval', 'noShowCountdown', 'lowDeposit']) if (p[k] != null) f[k] = Number(p[k]);
  if (p.intercity != null) f.intercity = !!p.intercity;
  if (p.logLevel != null) state.logLevels.set(String(p.device || '*'), Number(p.logLevel));
  // {settings: {general: {queueEnabled: false}}} turns one setting off for the next login
  for (const [k, v] of Object.entries(p.settings || {})) f.settings[k] = v && typeof v === 'object' && !Array.isArray(v) ? Object.assign({}, f.settings[k], v) : v;
  if (p.minAppVersion != null) {
    for (const d of state.drivers.values()) {
      const so = d.fleetId === f.fleetId && c.sockets.get(d.userId);
      if (so && so.data.appVersion && so.data.appVersion < f.minAppVersion) so.emit('forceUpdate', { returnCode: 7, msg: 'Please update the app', packageId: 'com.mivitra.coastcabdriver', whatIsNew: ['Required update'] });
    }
  }
  return OK({ minAppVersion: f.minAppVersion, offerInterval: f.offerInterval, noShowCountdown: f.noShowCountdown, lowDeposit: f.lowDeposit });
});
on('POST', /^\/dev\/wallet$/, false, (p, c) => {
  // The fleet edits a driver's balance: {userId?, wallet: 'credit'|'cash', amount | balance (the new balance), reason}.
  const d = state.drivers.get(p.userId || 'drv-1') || [...state.drivers.values()][0];
  const wallet = p.wallet === 'cash' ? 'cash' : 'credit';
  const amount = p.balance != null ? Number(p.balance) - (wallet === 'cash' ? d.cashWallet : d.creditWallet).balance : Number(p.amount || 0);
  const tx = S.addTransaction(d, wallet, round2(amount), String(p.reason || 'Balance edited by the fleet'));
  tx.kind = 1;
  c.walletPush(d, wallet, tx);
  return OK({ balance: tx.newBalance, transaction: tx });
});
on('POST', /^\/dev\/documents$/, false, (p) => {
  // The fleet files a document for a driver: {userId?, documentName, documentUrl (a path on this server or a full URL)}.
  const d = state.drivers.get(p.userId || 'drv-1') || [...state.drivers.values()][0];
  const doc = { _id: newId('doc'), documentName: String(p.documentName || ''), documentUrl: String(p.documentUrl || ''), expiredDate: iso(now() + 365 * 864e5), status: 'approved' };
  d.documents.push(doc);
  return OK(doc);
});
on('POST', /^\/dev\/bank$/, false, (p, c) => {
  // The fleet records a driver's payout account: {userId?, accountName, bankNumber, bankName?, routingNumber?}; {remove: true} clears it.
  const d = state.drivers.get(p.userId || 'drv-1') || [...state.drivers.values()][0];
  if (p.remove) { d.bankProfile = null; return OK(); }
  if (!p.accountName || !p.bankNumber) return [400, { error: 'accountName and bankNumber required' }];
  d.bankProfile = { accountName: String(p.accountName), bankNumber: String(p.bankNumber), bankName: String(p.bankName || ''), routingNumber: String(p.routingNumber || ''), updatedDate: iso() };
  return OK({ bankAccount: walletJson(d).bankAccount });
});
on('GET', /^\/dev\/state$/, false, (p, c) => OK({
  drivers: [...state.drivers.values()].map((d) => ({ userId: d.userId, userName: d.userName, online: d.isOnline, backInAt: d.backInAt, connected: c.sockets.has(d.userId), deviceToken: d.deviceToken, language: d.language, location: d.location, queueId: d.queueId, credit: d.creditWallet.balance, cash: d.cashWallet.balance, faceMask: d.faceMaskPassedAt > 0, sos: d.sos || [] ,
    bank: d.bankProfile ? mask(d.bankProfile.bankNumber) : null, referralCode: d.referralCode, mails: d.mails || [], cards: d.cards.map((x) => x.cardMask), unread: unreadCount(d), name: `${d.firstName} ${d.lastName}`, avatar: d.avatar })),
  bookings: [...state.bookings.values()].map((b) => ({ bookId: b.bookId, status: b.status, driverId: b.driverId, offeredTo: b.offeredTo, deniedBy: [...b.deniedBy], reservation: b.reservation, marketplace: b.marketplace, pickup: b.pickup && b.pickup.address, destination: b.destination && b.destination.address,
    fare: b.estimate.etaFare, total: b.receipt ? b.receipt.total : null, paymentStatus: b.receipt ? b.receipt.paymentStatus || null : null, changedAmount: b.receipt ? b.receipt.changedAmount || 0 : null, distanceTour: b.receipt ? b.receipt.distanceTour : null,
    stopsDropped: b.extraDestination.filter((x) => x.dropped).length,
    paidBy: b.receipt ? b.receipt.paymentType : null, goodPhotos: b.goodPhotos || [], deliveryInfo: b.deliveryInfo })),
  trips: [...state.intercityTrips.values()].map((t) => ({ tripId: t.tripId, routeId: t.routeId, routeNumber: t.routeNumber, tripType: t.tripType, status: t.status, startTime: t.startTime, departureTime: t.departureTime, seats: t.seats, bookings: t.bookings, requests: t.requests })),
}));

// ---- dispatcher ---------------------------------------------------------------------------------
async function handle(req, res, ctx) {
  if (req.url.startsWith('/socket.io')) return; // handled by Socket.IO
  let p;
  try { p = await parseRequest(req); } catch (e) { return send(res, 400, { error: 'invalid_request', message: 'unreadable request' }); }
  const candidates = routes.filter((r) => r.re.test(p.path));
  const r = candidates.find((x) => x.method === '*' || x.method === req.method) ;
  if (!r) return send(res, candidates.length ? 405 : 404, { error: 'not_found', message: `${req.method} ${p.path}` });
  const c = Object.assign({}, ctx, { req, m: r.re.exec(p.path), files: p.files, body: p.body });
  if (r.auth === 'map') { // the map token the fleet issued, with the fleet's id
    c.fleet = state.fleets.get(String(req.headers.fleetid || ''));
    if (!c.fleet || c.fleet.mapToken !== req.headers.authorization) return send(res, 401, { error: 'invalid_request', message: 'map token missing or wrong' });
  } else if (r.auth) {
    const auth = String(req.headers.authorization || req.headers['x-access-token'] || '');
    c.d = S.driverByToken(auth.replace(/^(Bearer|Token)\s+/i, '').trim());
    if (!c.d) return send(res, 401, { error: 'invalid_request', message: 'access token missing or expired' });
  }
  let out;
  try { out = r.fn(p.params, c); } catch (e) { console.error(req.method, p.path, e); return send(res, 500, { error: 'server_error', message: String(e.message || e) }); }
  if (process.env.LOG_EVENTS) console.log(req.method, p.path, JSON.stringify(p.params).slice(0, 200));
  if (out && out.__raw) return send(res, 200, out.__raw, out.type);
  if (Array.isArray(out) && out.length === 2 && typeof out[0] === 'number') return send(res, out[0], out[1]);
  return send(res, 200, out);
}

module.exports = { handle, tripJson, unreadCount, receiptJson };
