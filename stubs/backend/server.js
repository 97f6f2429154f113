/*
 * Stand-in for the taxi company's backend that the app (com.cylanor.client) talks to; the real one
 * cannot be had here. One process, one port:
 *   - socket.io 2.x (Engine.IO 3, the protocol of the app's io.socket 1.0.x client), namespace
 *     /client, the session token in the connection query (events as in the project notes, protocol.md);
 *   - the REST calls under /client (form-encoded POST, JSON replies {success, result, ...});
 *   - GET /client/showDriverPicture/<name> (a small PNG made here);
 *   - GET /maps/api/directions/json: a straight-line route in the Google Directions reply shape;
 *   - GET /ipmanager.php?imei=… : the backend address as plain text (for Utils.checkServer);
 *   - a control API under /stub (JSON) that does what drivers and dispatchers do.
 * All state is kept in memory, seeded from data.json; every answer is computed from it.
 * The card payment provider is not reproduced: cards and card-paid orders keep their 3-D Secure
 * link and nothing here ever marks them paid.
 * Start: node server.js [port]   (default 3030; 0 picks a free port, printed on the first line)
 */
'use strict';
const http = require('http');
const crypto = require('crypto');
const zlib = require('zlib');
const fs = require('fs');
const path = require('path');

const DATA = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const S = DATA.settings;
const ACTIVE_STATES = ['D', 'C', 'P', 'K'];
const copy = (o) => JSON.parse(JSON.stringify(o));

// ---------------------------------------------------------------- logging, small helpers
function log(...parts) {
    const t = new Date();
    const ts = t.toTimeString().slice(0, 8) + '.' + String(t.getMilliseconds()).padStart(3, '0');
    console.log(ts + ' ' + parts.join(' '));
}
const short = (v) => { const s = JSON.stringify(v); return s && s.length > 240 ? s.slice(0, 240) + '…' : s; };
const pad = (n, w = 2) => String(n).padStart(w, '0');
const num = (v) => { const n = parseFloat(v); return isFinite(n) ? n : 0; };
const int = (v) => { const n = parseInt(v, 10); return isFinite(n) ? n : 0; };
const str = (v) => (v === null || v === undefined ? '' : String(v));
const round2 = (v) => Math.round(v * 100) / 100;
const token = (bytes = 24) => crypto.randomBytes(bytes).toString('hex');
const digits = (n) => Array.from({ length: n }, () => String(crypto.randomInt(10))).join('');
const normPhone = (p) => str(p).replace(/[^0-9]/g, '').replace(/^00/, '');
const validEmail = (e) => /^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(e);

/** Local time as the app's ConstMain.sdfWithT (yyyy-MM-dd'T'HH:mm:ss.SSS, no zone). */
function fmtT(ms) {
    const d = new Date(ms);
    return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}T${pad(d.getHours())}:` +
        `${pad(d.getMinutes())}:${pad(d.getSeconds())}.${pad(d.getMilliseconds(), 3)}`;
}
/** Local time as ConstMain.sdfTermCheck (yyyy-MM-dd HH:mm). */
const fmtTerm = (ms) => fmtT(ms).slice(0, 16).replace('T', ' ');
/** Parses the app's local dates "yyyy-MM-dd HH:mm[:ss[.SSS]]" (space or T); NaN when malformed. */
function parseLocal(s) {
    const m = /^(\d{4})-(\d{2})-(\d{2})[ T](\d{2}):(\d{2})(?::(\d{2})(?:\.(\d{1,3}))?)?$/.exec(str(s).trim());
    if (!m) return NaN;
    return new Date(+m[1], +m[2] - 1, +m[3], +m[4], +m[5], +(m[6] || 0), +(m[7] || 0)).getTime();
}

/** Small seeded random source, so that a run's car movements repeat. */
function rng() {
    let t = (st.seed = (st.seed + 0x6D2B79F5) | 0);
    t = Math.imul(t ^ (t >>> 15), t | 1);
    t ^= t + Math.imul(t ^ (t >>> 7), t | 61);
    return ((t ^ (t >>> 14)) >>> 0) / 4294967296;
}

// ---------------------------------------------------------------- geometry
const RAD = Math.PI / 180;
function distance(a, b) {
    const dLat = (b.lat - a.lat) * RAD, dLng = (b.lng - a.lng) * RAD;
    const h = Math.sin(dLat / 2) ** 2 + Math.cos(a.lat * RAD) * Math.cos(b.lat * RAD) * Math.sin(dLng / 2) ** 2;
    return 2 * 6371000 * Math.asin(Math.sqrt(h));
}
function bearing(a, b) {
    const y = Math.sin((b.lng - a.lng) * RAD) * Math.cos(b.lat * RAD);
    const x = Math.cos(a.lat * RAD) * Math.sin(b.lat * RAD) -
        Math.sin(a.lat * RAD) * Math.cos(b.lat * RAD) * Math.cos((b.lng - a.lng) * RAD);
    return Math.round(((Math.atan2(y, x) / RAD) + 360) % 360);
}
function offset(p, metres, deg) {
    return {
        lat: p.lat + (metres * Math.cos(deg * RAD)) / 111320,
        lng: p.lng + (metres * Math.sin(deg * RAD)) / (111320 * Math.cos(p.lat * RAD)),
    };
}
const AREA = S.service_area;
const inArea = (p) => p.lat >= AREA.south && p.lat <= AREA.north && p.lng >= AREA.west && p.lng <= AREA.east;
const clampToArea = (p) => ({
    lat: Math.min(AREA.north, Math.max(AREA.south, p.lat)),
    lng: Math.min(AREA.east, Math.max(AREA.west, p.lng)),
});
/** Driving minutes for a distance at the configured city speed, at least 1. */
const minutesFor = (metres) => Math.max(1, Math.ceil((metres * 1.3) / (S.car_speed_kmh * 1000 / 60)));
const secondsFor = (metres) => Math.round(metres / (S.car_speed_kmh / 3.6));

/** Google's encoded polyline algorithm. */
function encodePolyline(points) {
    const enc = (v) => {
        v = v < 0 ? ~(v << 1) : v << 1;
        let s = '';
        while (v >= 0x20) { s += String.fromCharCode((0x20 | (v & 0x1f)) + 63); v >>= 5; }
        return s + String.fromCharCode(v + 63);
    };
    let out = '', pLat = 0, pLng = 0;
    for (const p of points) {
        const la = Math.round(p.lat * 1e5), lo = Math.round(p.lng * 1e5);
        out += enc(la - pLat) + enc(lo - pLng);
        pLat = la; pLng = lo;
    }
    return out;
}
/** Straight line a→b as points about every 200 m. */
function straightLine(a, b) {
    const n = Math.min(50, Math.max(1, Math.round(distance(a, b) / 200)));
    return Array.from({ length: n + 1 }, (_, i) => ({ lat: a.lat + (b.lat - a.lat) * i / n, lng: a.lng + (b.lng - a.lng) * i / n }));
}

// ---------------------------------------------------------------- state
let st;
/** (Re)builds the whole state from data.json. */
function reset() {
    st = {
        seed: 42, accounts: [], sessions: [], orders: [], recoveries: {}, smsCodes: {}, sent: {},
        usedVouchers: {}, appVersion: S.app_version, nextAccountId: 101, nextOrderId: 5001, nextCardId: 301,
        fleet: DATA.fleet.map((c, i) => Object.assign(copy(c), {
            pos: offset({ lat: 50.1109, lng: 8.6821 }, 500 + 400 * i, i * 45), azimuth: (i * 45) % 360, orderId: 0, ratings: 10,
        })),
    };
    for (const a of DATA.accounts) {
        const acc = newAccount(a);
        for (const h of a.history || []) {
            const at = Date.now() - h.days_ago * 86400000;
            const car = st.fleet.find((c) => c.id === h.car);
            const o = newOrder(acc, {
                id: h.id, A: h.A, B: h.B, kod: h.kod, time: at, created: at, type: 'zn', active: false,
                estimate: h.amount || 0, route: encodePolyline(straightLine(h.A, h.B)),
            });
            Object.assign(o, {
                state: h.state, stateAt: at, carId: car ? car.id : 0, amount: h.amount || 0, cancelCode: h.cancel || '',
                pricePaid: h.amount || 0, rate: h.rate || 0, rated: true, seen: true,
            });
            if (car) o.carPos = Object.assign({}, h.B);
        }
    }
}
function newAccount(a) {
    const acc = {
        id: a.id || st.nextAccountId++, email: a.email.toLowerCase(), password: a.password, phone: normPhone(a.phone),
        name: a.name || '', surname: a.surname || '', emailsBlocked: a.emails_blocked || 0, marketing: !!a.marketing,
        hash: token(8), ownCode: a.own_code || crypto.randomBytes(3).toString('hex').toUpperCase(), referralCode: null,
        payments: copy(a.payments || DATA.new_account_payments), cards: [], selected: { kod: 'g', card: 0 },
        vouchers: [], voucherSel: 0, phoneTries: [], pendingPhone: '',
    };
    st.accounts.push(acc);
    return acc;
}
const accountById = (id) => st.accounts.find((a) => a.id === id);
const accountByEmail = (e) => st.accounts.find((a) => a.email === str(e).trim().toLowerCase());
const method = (kod) => DATA.payment_methods.find((m) => m.kod === kod);
const carType = (t) => DATA.car_types.find((c) => c.car_type.toLowerCase() === str(t).toLowerCase());

function newSession(acc) {
    const s = {
        accountId: acc.id, token: token(), refresh: token(), pushToken: '',
        expires: Date.now() + S.access_token_seconds * 1000, refreshExpires: Date.now() + S.refresh_token_seconds * 1000,
    };
    st.sessions.push(s);
    return s;
}
/** The session of a token that is known and not expired, else null. */
function validSession(t) {
    const s = st.sessions.find((x) => x.token === t && t);
    return s && s.expires > Date.now() ? s : null;
}

/** Records a code "sent" by SMS or e-mail; the control API shows it (GET /stub/codes). */
function sendCode(to, kind, purpose) {
    const code = digits(4);
    st.sent[to] = { to, kind, purpose, code, at: fmtT(Date.now()) };
    log(`${kind} to ${to}: code ${code} (${purpose})`);
    return code;
}
/** Counts the codes sent to one address within the last hour, to refuse floods. */
function tooManyCodes(list) {
    const now = Date.now();
    while (list.length && list[0] < now - 3600000) list.shift();
    if (list.length >= S.codes_per_hour) return true;
    list.push(now);
    return false;
}

// ---------------------------------------------------------------- fleet
const nearbyFree = (p) => st.fleet.filter((c) => !c.orderId && distance(c.pos, p) <= S.nearby_metres);
/** Free cars far from an asked point inside the service area are placed around it. */
function placeFreeCarsAround(p) {
    if (!inArea(p)) return;
    for (const c of st.fleet) {
        if (c.orderId || distance(c.pos, p) <= S.nearby_metres) continue;
        c.pos = clampToArea(offset(p, 300 + rng() * 1700, rng() * 360));
        c.azimuth = Math.floor(rng() * 360);
    }
}
/** Every free car drives a little on, turning somewhat; at the area edge it turns back. */
function moveFreeCars() {
    for (const c of st.fleet) {
        if (c.orderId) continue;
        c.azimuth = Math.round((c.azimuth + (rng() - 0.5) * 60 + 360) % 360);
        let next = offset(c.pos, 15 + rng() * 45, c.azimuth);
        if (!inArea(next)) { c.azimuth = (c.azimuth + 180) % 360; next = clampToArea(offset(c.pos, 30, c.azimuth)); }
        c.pos = next;
    }
}
/** Minutes until the nearest free car (of a type, if given) reaches p, or -1 when none is near. */
function etaMinutes(p, type) {
    const cars = nearbyFree(p).filter((c) => !type || c.type.toLowerCase() === type.toLowerCase());
    if (!cars.length) return -1;
    return minutesFor(Math.min(...cars.map((c) => distance(c.pos, p))));
}

// ---------------------------------------------------------------- prices
function isNight(ms) {
    const h = new Date(ms).getHours();
    return S.night.from_hour > S.night.to_hour ? h >= S.night.from_hour || h < S.night.to_hour
        : h >= S.night.from_hour && h < S.night.to_hour;
}
const attrCodes = (s) => (str(s) === '' || str(s).toUpperCase() === 'NO' ? [] : str(s).split(',').map((x) => x.trim()).filter(Boolean));
/** Tariff price for a car type, or 0 when the trip has no length (no destination). */
function tariffPrice(t, metres, seconds, when, attributes) {
    if (!t || metres <= 0) return 0;
    let p = t.base + (t.per_km * metres) / 1000 + (t.per_min * seconds) / 60;
    for (const k of attrCodes(attributes)) { const a = DATA.attributes.find((x) => x.kod === k); if (a) p += a.price; }
    if (isNight(when)) p *= S.night.factor;
    return Math.round(Math.max(p, t.minimum) * 10) / 10;
}
/** The account's selected voucher when it can still be used, else null. */
function selectedVoucher(acc) {
    if (!acc.voucherSel) return null;
    const v = voucherState(acc.voucherSel, acc);
    return v.ok ? v.voucher : null;
}
/** A voucher's state for an account: ok, or the reason it is refused. */
function voucherState(idOrCode, acc) {
    const v = DATA.vouchers.find((x) => x.id === idOrCode || x.numer.toLowerCase() === str(idOrCode).trim().toLowerCase());
    if (!v) return { ok: false, why: 'unknown' };
    if (v.valid_until < fmtTerm(Date.now()).slice(0, 10)) return { ok: false, why: 'expired', voucher: v };
    const usedBy = st.usedVouchers[v.id];
    if (v.used || (usedBy && !(usedBy.accountId === acc.id && !usedBy.orderId))) return { ok: false, why: 'used', voucher: v };
    return { ok: true, voucher: v };
}

// ---------------------------------------------------------------- payments
/** 3-D Secure link of a card: the provider's page (here a stand-in page) or "expired" after a while. */
const cardLink = (c) => (Date.now() - c.linkAt > S.three_d_secure_minutes * 60000 ? 'expired' : c.link);
function paymentsJson(acc) {
    const rows = acc.payments.map((p) => ({
        sposob_platnosci_id: method(p.kod).id, link_3dsecure: '', sposob_platnosci_nazwa: method(p.kod).nazwa,
        sposob_platnosci_kod: p.kod, karta_wewnetrzna_numer: p.karta_wewnetrzna_numer || '',
        firma_nazwa: p.firma_nazwa || '', firma_id: p.firma_id || 0,
        pozycja_kosztowa_wymagana: p.pozycja_kosztowa_wymagana || 0, wybrana: acc.selected.kod === p.kod ? 1 : 0,
    }));
    for (const c of acc.cards) {
        rows.push({
            sposob_platnosci_id: method('e').id, link_3dsecure: cardLink(c), sposob_platnosci_nazwa: method('e').nazwa,
            sposob_platnosci_kod: 'e', karta_wewnetrzna_numer: '', firma_nazwa: c.company, firma_id: 0,
            pozycja_kosztowa_wymagana: 0, wybrana: acc.selected.kod === 'e' && acc.selected.card === c.id ? 1 : 0,
            espago_card_id: c.id, customer_id: acc.id, Espago_token_customer: c.customerToken, last4: c.last4,
            company: c.company, year: c.year, month: c.month,
        });
    }
    return rows;
}
function discountsJson(acc) {
    const mine = acc.vouchers.map((id) => voucherState(id, acc)).filter((v) => v.ok).map((v) => v.voucher);
    if (!mine.length) return [];
    const rows = [{ id: 0, numer: '', opis: '', data_waznosci: '', kwota: 0, wybrany: selectedVoucher(acc) ? 0 : 1 }];
    for (const v of mine) {
        rows.push({ id: v.id, numer: v.numer, opis: v.opis, data_waznosci: v.valid_until, kwota: v.kwota, wybrany: acc.voucherSel === v.id ? 1 : 0 });
    }
    return rows;
}
/** Finds the account's payment by method id (and card id for "e"); null if it has none such. */
function findPayment(acc, paymentId, cardId) {
    const m = DATA.payment_methods.find((x) => x.id === int(paymentId));
    if (!m) return null;
    if (m.kod === 'e') {
        const c = acc.cards.find((x) => x.id === int(cardId));
        return c ? { kod: 'e', card: c } : null;
    }
    const p = acc.payments.find((x) => x.kod === m.kod);
    return p ? { kod: m.kod, p } : null;
}
function luhn(n) {
    let sum = 0;
    for (let i = 0; i < n.length; i++) {
        let d = +n[n.length - 1 - i];
        if (i % 2) { d *= 2; if (d > 9) d -= 9; }
        sum += d;
    }
    return sum % 10 === 0;
}
function cardBrand(n) {
    const p2 = +n.slice(0, 2), p4 = +n.slice(0, 4);
    if (n[0] === '4') return 'visa';
    if ((p2 >= 51 && p2 <= 55) || (p4 >= 2221 && p4 <= 2720)) return 'mastercard';
    if (p2 === 34 || p2 === 37) return 'american express';
    if (p2 === 36 || p2 === 38 || p2 === 30) return 'diners club';
    if (p2 === 35) return 'jcb';
    if (p2 === 50 || (p2 >= 56 && p2 <= 69)) return 'maestro';
    return 'card';
}

// ---------------------------------------------------------------- orders
function newOrder(acc, f) {
    const o = {
        id: f.id || st.nextOrderId++, accountId: acc.id, hash: token(8), type: f.type, active: f.active,
        state: 'D', stateAt: f.created, created: f.created, time: f.time, A: f.A, B: f.B || null,
        paymentId: method(f.kod).id, kod: f.kod, cardId: f.cardId || 0, estimate: f.estimate || 0,
        route: f.route || '', attributes: f.attributes || '', comment: f.comment || '', passengers: f.passengers || 0,
        vehicleType: f.vehicleType || '', carId: 0, carPos: null, azimuth: 0, arrivalAt: 0, amount: 0, pricePaid: 0,
        cancelCode: '', rate: 0, rated: false, seen: false, historyHidden: false, espagoPaymentId: '', espagoLink: '',
        distance: f.A && f.B ? Math.round(distance(f.A, f.B)) : 0,
    };
    st.orders.push(o);
    return o;
}
const orderCar = (o) => st.fleet.find((c) => c.id === o.carId) || null;
/** Card-paid orders get a payment of their own waiting for 3-D Secure, which nothing here confirms. */
function setOrderPayment(o, found, base) {
    o.kod = found.kod;
    o.paymentId = method(found.kod).id;
    o.cardId = found.card ? found.card.id : 0;
    if (found.card) {
        o.espagoPaymentId = 'pay_' + token(6);
        o.espagoLink = `${base}/stub/3ds/${o.espagoPaymentId}`;
    } else {
        o.espagoPaymentId = '';
        o.espagoLink = '';
    }
}
/** The ORDER object as WhistleParser.getOrders/getOrder read it (protocol.md §1.5). */
function orderJson(o) {
    const car = orderCar(o);
    const now = Date.now();
    const lockAt = o.type === 'zc' ? o.time - S.prebooking_lock_minutes * 60000 : o.created + S.free_cancel_seconds * 1000;
    const pos = car ? (o.carPos || car.pos) : null;
    return {
        job_id: o.id, job_hash: o.hash, typ_zlecenia: o.type, aktywne: o.active ? 't' : 'f', job_state: o.state,
        timer_total: S.search_seconds,
        timer_left: o.state === 'D' ? Math.max(0, S.search_seconds - Math.floor((now - o.stateAt) / 1000)) : 0,
        seconds_to_locked_in: ACTIVE_STATES.includes(o.state) ? Math.max(0, Math.floor((lockAt - now) / 1000)) : 0,
        arrival_date: fmtT(o.arrivalAt || o.time),
        A_adres: o.A.street || '', A_adres_miasto: o.A.city || '', A_Lat: o.A.lat, A_Long: o.A.lng,
        B_adres: o.B ? o.B.street || '' : '', B_adres_miasto: o.B ? o.B.city || '' : '',
        B_Lat: o.B ? o.B.lat : null, B_Long: o.B ? o.B.lng : null,
        szacowana_trasa: o.route, attributes: o.attributes, info_for_driver: o.comment, vehicle_type: o.vehicleType,
        payment_method: o.paymentId, kod_sposobu_platnosci: o.kod, id_card: o.cardId || null,
        Espago_payment_id: o.espagoPaymentId, Espago_3DSecure_link: o.espagoLink,
        estimated_price: o.estimate, price_paid: o.pricePaid, amount_paid_by_customer: o.state === 'F' ? o.pricePaid : 0,
        rate_for_driver: o.rate, cancellation_code: o.cancelCode,
        car_id: car ? car.id : null, car_no: car ? car.number : null, roof_number: car ? car.roof : '',
        make: car ? car.make : '', model: car ? car.model : '', colour: car ? car.colour : '',
        plate_number: car ? car.plate : '', driver_name: car ? car.driver : '', driver_phone: car ? car.phone : '',
        driver_current_rating: car ? car.rating : 0,
        driver_photo_url: car ? `driver-${car.id}.png` : '', car_photo_url: car ? `car-${car.id}.png` : '',
        driver_Lat: pos ? pos.lat : null, driver_Long: pos ? pos.lng : null, azymut_wozu: car ? o.azimuth : null,
    };
}
/** Orders the app keeps in its list: running ones, finished ones not yet rated, cancelled ones not yet shown. */
const listedOrders = (acc) => st.orders.filter((o) => o.accountId === acc.id &&
    (ACTIVE_STATES.includes(o.state) || (o.state === 'F' && !o.rated) || (o.state === 'A' && !o.seen)))
    .sort((a, b) => a.time - b.time);
/** Orders as sent; a cancelled order counts as shown once it went out. */
function ordersOut(list) {
    const out = list.map(orderJson);
    for (const o of list) if (o.state === 'A') o.seen = true;
    return out;
}
function historyJson(acc) {
    return st.orders.filter((o) => o.accountId === acc.id && ['F', 'A'].includes(o.state) && !o.historyHidden)
        .sort((a, b) => b.created - a.created).map((o) => {
            const car = orderCar(o);
            return {
                job_id: o.id, A_adres: o.A.street || '', A_adres_miasto: o.A.city || '', A_Lat: o.A.lat, A_Long: o.A.lng,
                B_adres: o.B ? o.B.street || '' : '', B_adres_miasto: o.B ? o.B.city || '' : '',
                B_Lat: o.B ? o.B.lat : 0, B_Long: o.B ? o.B.lng : 0, job_state: o.state,
                car_description: car ? `${car.make} ${car.model}, ${car.colour}, ${car.plate}` : '',
                info_for_driver: o.comment, badge_number: car ? car.roof : '', fare: o.amount, toll: 0, tip: 0,
                price_paid: o.pricePaid, payment_method_code: o.kod, rate_for_driver: o.rate,
                cancellation_code: o.cancelCode, attributes: o.attributes, route: o.route, currency: S.currency,
                distance: (o.distance / 1000).toFixed(1) + ' km', added_at: fmtT(o.created), arrival_date: fmtT(o.arrivalAt || o.time),
            };
        });
}
/** Destinations of the account's earlier orders, newest first, each place once. */
function destinationsJson(acc) {
    const seen = new Set(), out = [];
    for (const o of st.orders.filter((x) => x.accountId === acc.id && x.B).sort((a, b) => b.created - a.created)) {
        const key = `${o.B.street}|${o.B.city}`;
        if (seen.has(key) || out.length >= 5) continue;
        seen.add(key);
        out.push({ id_Zlecenia: o.id, A_place_id: o.B.place_id || '', ulica_numer: o.B.street || '', miasto: o.B.city || '', A_latitude: o.B.lat, A_longitude: o.B.lng });
    }
    return out;
}
/** A pre-booking term check: ok, or the closest allowed term. */
function checkTerm(ms) {
    const now = Date.now();
    const min = now + S.prebooking_min_minutes * 60000, max = now + S.prebooking_max_days * 86400000;
    if (isNaN(ms) || ms < min) return { ok: false, closest: Math.ceil(min / 300000) * 300000 };
    if (ms > max) return { ok: false, closest: Math.floor(max / 300000) * 300000 };
    return { ok: true, closest: ms };
}
/** Picks and sends the car for an order (state C): a given free car or the nearest free one, its own type first. */
function assignCar(o, carId) {
    if (o.carId) return orderCar(o);
    let car = carId ? st.fleet.find((c) => c.id === int(carId) && !c.orderId) : null;
    if (!car) {
        placeFreeCarsAround(o.A);
        const free = st.fleet.filter((c) => !c.orderId).sort((a, b) => distance(a.pos, o.A) - distance(b.pos, o.A));
        car = free.find((c) => c.type.toLowerCase() === o.vehicleType.toLowerCase()) || free[0];
    }
    if (!car) return null;
    car.orderId = o.id;
    o.carId = car.id;
    return car;
}
/** A cancelled order gives its voucher back to the account. */
function returnVoucher(o) {
    if (!o.voucher) return;
    st.usedVouchers[o.voucher].orderId = 0;
    accountById(o.accountId).vouchers.push(o.voucher);
    o.voucher = 0;
}
function releaseCar(o) {
    const car = orderCar(o);
    if (car && car.orderId === o.id) { car.orderId = 0; if (o.carPos) car.pos = o.carPos; }
    o.carPos = null;
}

// ---------------------------------------------------------------- socket.io
const server = http.createServer((req, res) => handleHttp(req, res).catch((e) => {
    log('HTTP error', e.stack);
    sendJson(res, 500, { success: false, result: 0, message: 'server error' });
}));
const io = require('socket.io')(server, { serveClient: false });
const nsp = io.of('/client');
const socketsOf = (accountId) => Object.values(nsp.connected).filter((s) => s.acc && s.acc.id === accountId);
function emit(socket, event, ...args) {
    log(`  -> ${socket.acc.email} "${event}"`, args.map(short).join(' '));
    socket.emit(event, ...args);
}
function pushTo(accountId, event, ...args) {
    const list = socketsOf(accountId);
    for (const s of list) emit(s, event, ...args);
    return list.length;
}
/** The base URL the app reached this server by, for links in replies. */
const baseOf = (socket) => `http://${socket.handshake.headers.host || 'localhost:' + server.address().port}`;

nsp.use((socket, next) => {
    const t = str(socket.handshake.query.token);
    const s = st.sessions.find((x) => x.token === t && t);
    if (!s || s.expires <= Date.now()) {
        log(`socket refused: ${s ? 'expired' : 'unknown'} token ${t.slice(0, 8)}…`);
        const err = new Error(s ? 'jwt expired' : 'invalid token');
        err.data = { type: 'UnauthorizedError', code: 'invalid_token', message: err.message };
        return next(err);
    }
    socket.acc = accountById(s.accountId);
    next();
});

nsp.on('connection', (socket) => {
    const acc = socket.acc;
    log(`socket connected: ${acc.email} (${socket.id})`);
    socket.on('disconnect', (why) => log(`socket disconnected: ${acc.email} (${why})`));
    const onevent = socket.onevent;
    socket.onevent = function (packet) {
        const [name, ...args] = packet.data || [];
        log(`<- ${acc.email} "${name}"`, args.map(short).join(' '));
        if (!HANDLERS[name]) log(`   (no handler for "${name}")`);
        return onevent.call(this, packet);
    };
    for (const [name, fn] of Object.entries(HANDLERS)) {
        socket.on(name, (...args) => {
            try { fn(socket, acc, args); } catch (e) { log(`handler "${name}" failed:`, e.stack); }
        });
    }
    // Pushed on connect: the app never asks for these.
    emit(socket, 'update login parameters', loginParameters(acc));
    emit(socket, 'update device app version', [{ description: 'C_ANDR', app_version: st.appVersion }]);
    emit(socket, 'update order sync', ordersOut(listedOrders(acc)));
});

function loginParameters(acc) {
    return {
        waluta: S.currency, destination_required: S.destination_required, prebookings_allowed: S.prebookings_allowed,
        credit_cards_allowed: S.credit_cards_allowed, customerHash: acc.hash, default_vehicle_type: S.default_vehicle_type,
        refferal_code: acc.ownCode, gift_description: S.gift_description, vouchers_enabled: S.vouchers_enabled,
    };
}
const sendPayments = (socket, acc, status) =>
    status ? emit(socket, 'update payments', paymentsJson(acc), discountsJson(acc), status)
        : emit(socket, 'update payments', paymentsJson(acc), discountsJson(acc));
const profileJson = (acc) => [{ name: acc.name, surname: acc.surname, phone: acc.phone, emails_blocked: acc.emailsBlocked, referral_code: acc.referralCode }];
const myOrder = (acc, id) => st.orders.find((o) => o.id === int(id) && o.accountId === acc.id);
/** Reply for a refused order: the unchanged list and a message the app shows in a dialog. */
function refuseOrder(socket, acc, text) {
    emit(socket, 'update add order', ordersOut(listedOrders(acc)), [{ komunikat_naglowek: 'Order not accepted', komunikat_tresc: text }]);
}

/** Socket events the app emits (protocol.md §1.7), each answered as the app's listeners read it. */
const HANDLERS = {
    'payments': (socket, acc) => sendPayments(socket, acc),

    'change default payment method': (socket, acc, [code, cardId]) => {
        const kod = str(code).toLowerCase();
        const card = kod === 'e' ? acc.cards.find((c) => c.id === int(cardId)) : null;
        if ((kod === 'e' && !card) || (kod !== 'e' && !acc.payments.some((p) => p.kod === kod))) {
            return sendPayments(socket, acc, [{ paymentSelected: 0 }]);
        }
        acc.selected = { kod, card: card ? card.id : 0 };
        // A card can be chosen, but it stays unconfirmed (its 3-D Secure is never done): say so.
        sendPayments(socket, acc, card ? [{ paymentSelected: 0 }] : undefined);
    },

    'change discount': (socket, acc, [id]) => {
        const v = int(id) ? voucherState(int(id), acc) : null;
        const ok = !v || (v.ok && acc.vouchers.includes(v.voucher.id));
        if (ok) acc.voucherSel = v ? v.voucher.id : 0;
        sendPayments(socket, acc, ok ? undefined : [{ discountAdded: 0 }]);
    },

    'add discount': (socket, acc, [code]) => {
        const v = voucherState(code, acc);
        const ok = v.ok && !acc.vouchers.includes(v.voucher.id);
        if (ok) {
            acc.vouchers.push(v.voucher.id);
            acc.voucherSel = v.voucher.id;
            st.usedVouchers[v.voucher.id] = { accountId: acc.id, orderId: 0 };
        } else log(`   voucher "${code}" refused: ${v.ok ? 'already added' : v.why}`);
        sendPayments(socket, acc, [{ discountAdded: ok ? 1 : 0 }]);
    },

    'add espago card': (socket, acc, [, first, last, number, cvv, year, month]) => {
        const n = str(number).replace(/\s/g, ''), y = int(year), m = int(month), now = new Date();
        const errors = [];
        if (!str(first).trim() || !str(last).trim()) errors.push('Card holder name is missing');
        if (!/^\d{12,19}$/.test(n) || !luhn(n)) errors.push('Card number is not valid');
        if (!(m >= 1 && m <= 12) || y < now.getFullYear() || (y === now.getFullYear() && m < now.getMonth() + 1) ||
            y > now.getFullYear() + 20) errors.push('Card has expired or the date is not valid');
        const brand = cardBrand(n);
        if (!new RegExp(brand === 'american express' ? '^\\d{4}$' : '^\\d{3}$').test(str(cvv))) errors.push('CVV is not valid');
        if (!errors.length && acc.cards.some((c) => c.fingerprint === crypto.createHash('sha256').update(n).digest('hex'))) {
            errors.push('This card is already saved');
        }
        if (errors.length) {
            return emit(socket, 'update add espago card', {
                success: false, result: -1, message: 'The card was not added', error_data: errors.map((message) => ({ message })),
            });
        }
        const id = st.nextCardId++;
        const t = 'cc_' + token(6);
        acc.cards.push({
            id, last4: n.slice(-4), company: brand, year: String(y), month: pad(m), holder: `${first} ${last}`,
            fingerprint: crypto.createHash('sha256').update(n).digest('hex'), customerToken: 'cus_' + token(6),
            link: `${baseOf(socket)}/stub/3ds/${t}`, linkAt: Date.now(),
        });
        emit(socket, 'update add espago card', {
            success: true, result: 1, message: 'Card added. Confirm it with 3-D Secure to use it.', error_data: [],
        });
    },

    'new espago 3d secure link': (socket, acc, [cardId]) => {
        const c = acc.cards.find((x) => x.id === int(cardId));
        if (!c) return emit(socket, 'update espago link', { success: false, result: -2, message: 'Card not found', error_data: [] });
        c.link = `${baseOf(socket)}/stub/3ds/cc_${token(6)}`;
        c.linkAt = Date.now();
        emit(socket, 'update espago link', { success: true, result: 1, message: 'A new 3-D Secure link was made', error_data: [] });
    },

    'remove espago card': (socket, acc, [, cardId]) => {
        const before = acc.cards.length;
        acc.cards = acc.cards.filter((c) => c.id !== int(cardId));
        if (acc.selected.kod === 'e' && acc.selected.card === int(cardId)) acc.selected = { kod: acc.payments[0].kod, card: 0 };
        sendPayments(socket, acc, before === acc.cards.length ? [{ paymentSelected: 0 }] : undefined);
    },

    'tracking cars': (socket, acc, [lat, lng]) => {
        const p = { lat: num(lat), lng: num(lng) };
        placeFreeCarsAround(p);
        moveFreeCars();
        emit(socket, 'update tracking cars', nearbyFree(p).map((c) => ({ taxi_unit_ID: c.id, Latitude: c.pos.lat, Longitude: c.pos.lng, azimuth: c.azimuth })));
    },

    'pick up time': (socket, acc, [lat, lng]) => {
        const p = { lat: num(lat), lng: num(lng) };
        let minutes;
        if (!inArea(p)) {
            minutes = 100 + Math.floor(distance(p, clampToArea(p)) / 1000);
        } else {
            placeFreeCarsAround(p);
            minutes = etaMinutes(p);
            if (minutes < 0) minutes = 60;
        }
        emit(socket, 'update pick up time', [{ Arrival_time: minutes }]);
    },

    'proposed cars': (socket, acc, [startDate, dist, dur, latA, lngA, latB, lngB, , paymentCode, , attributes]) => {
        const A = { lat: num(latA), lng: num(lngA) }, B = { lat: num(latB), lng: num(lngB) };
        const hasB = B.lat !== 0 && B.lng !== 0;
        let metres = int(dist), seconds = int(dur);
        if (hasB && metres <= 0) { metres = Math.round(distance(A, B)); seconds = secondsFor(metres); }
        if (!hasB) metres = seconds = 0;
        let when = parseLocal(startDate);
        if (isNaN(when)) when = Date.now();
        placeFreeCarsAround(A);
        const v = selectedVoucher(acc);
        const cars = DATA.car_types.map((t) => {
            const full = tariffPrice(t, metres, seconds, when, attributes);
            const price = v && full > 0 ? Math.max(0, round2(full - v.kwota)) : full;
            const eta = when > Date.now() + S.prebooking_after_minutes * 60000 ? -2 : etaMinutes(A, t.car_type);
            return {
                id: t.id, price, car_type: t.car_type, car_type_name: t.name,
                price_description: full === 0 ? 'Price by taximeter' : v ? `${full.toFixed(2)} ${S.currency}` : 'Estimated price',
                price_description_przekreslenie: v && full > 0 ? 1 : 0,
                arrival_time: eta > 0 ? String(eta) : '',
                arrival_time_description: eta === -2 ? 'Pre-booking' : eta > 0 ? `${eta} min` : 'No car nearby',
                opis_gorny: t.top, opis_dolny: t.bottom, wymagana_karta_kredytowa: t.card_required,
            };
        });
        log(`   route ${metres} m ${seconds} s, payment ${paymentCode}, options ${attributes}`);
        emit(socket, 'update proposed cars', cars, null, v ? { id_rabatu: v.id, opis_rabatu: `${v.numer}: ${v.kwota} ${S.currency} off` } : null);
    },

    'get attributes': (socket, acc, [lang]) => {
        const l = str(lang).toLowerCase() === 'de' ? 'de' : 'en';
        emit(socket, 'update attributes', DATA.attributes.map((a) => ({ kod: a.kod, nazwa: a.nazwa[l], opis: a.opis[l] })));
    },

    'check temporary date': (socket, acc, [date]) => {
        const r = checkTerm(parseLocal(date));
        emit(socket, 'update check temporary date', [{ result: r.ok ? 1 : 0, closest_date: fmtTerm(r.closest) }]);
    },

    'autocomplete user destinations': (socket, acc) => emit(socket, 'update autocomplete user destinations', destinationsJson(acc)),

    'add order': (socket, acc, a) => {
        const A = { lat: num(a[7]), lng: num(a[8]), street: str(a[32]), city: str(a[33]), place_id: str(a[36]) };
        const B = a[10] !== null && a[10] !== undefined && num(a[10]) !== 0 && num(a[11]) !== 0
            ? { lat: num(a[10]), lng: num(a[11]), street: str(a[34]), city: str(a[35]), place_id: str(a[37]) } : null;
        const now = Date.now();
        let time = parseLocal(a[6]);
        if (isNaN(time) || time < now) time = now;
        const type = time > now + S.prebooking_after_minutes * 60000 ? 'zc' : 'zn';
        const found = findPayment(acc, a[9], a[25]);
        const t = carType(a[26]);
        const running = st.orders.filter((o) => o.accountId === acc.id && ACTIVE_STATES.includes(o.state)).length;
        if (running >= S.max_orders) return refuseOrder(socket, acc, `You already have ${S.max_orders} orders running.`);
        if (A.lat === 0 || A.lng === 0) return refuseOrder(socket, acc, 'The pickup point is missing.');
        if (!inArea(A)) return refuseOrder(socket, acc, 'We do not operate at this pickup point.');
        if (!found) return refuseOrder(socket, acc, 'This payment method is not available.');
        if (t && t.card_required && found.kod !== 'e') return refuseOrder(socket, acc, `${t.name} can only be paid by card.`);
        if (found.p && found.p.pozycja_kosztowa_wymagana && !str(a[29]).trim()) return refuseOrder(socket, acc, 'A cost position is required.');
        if (type === 'zc') {
            if (!S.prebookings_allowed) return refuseOrder(socket, acc, 'Pre-booking is not offered.');
            const r = checkTerm(time);
            if (!r.ok) return refuseOrder(socket, acc, `This time cannot be booked. The closest possible time is ${fmtTerm(r.closest)}.`);
        }
        const metres = B ? Math.round(distance(A, B)) : 0;
        let estimate = Math.max(0, num(a[30]));
        const v = int(a[39]) ? selectedVoucher(acc) : null;
        if (estimate <= 0 && B) {
            estimate = tariffPrice(t || DATA.car_types[0], metres, secondsFor(metres), time, a[4]);
            if (v) estimate = Math.max(0, round2(estimate - v.kwota));
        }
        const o = newOrder(acc, {
            A, B, kod: found.kod, time, created: now, type, active: type === 'zn', estimate,
            route: str(a[31]) || (B ? encodePolyline(straightLine(A, B)) : ''), attributes: attrCodes(a[4]).join(','),
            comment: str(a[5]), passengers: int(a[17]), vehicleType: t ? t.car_type : S.default_vehicle_type,
        });
        setOrderPayment(o, found, baseOf(socket));
        if (v && v.id === int(a[39])) {
            st.usedVouchers[v.id] = { accountId: acc.id, orderId: o.id };
            acc.vouchers = acc.vouchers.filter((x) => x !== v.id);
            acc.voucherSel = 0;
            o.voucher = v.id;
        }
        log(`   order ${o.id} added (${type}, ${fmtT(time)}, ${found.kod}, ${o.vehicleType}, ${estimate} ${S.currency})`);
        emit(socket, 'update add order', ordersOut(listedOrders(acc)));
    },

    'order sync': (socket, acc) => emit(socket, 'update order sync', ordersOut(listedOrders(acc))),

    'order state': (socket, acc, [id, enabledPolyline]) => {
        const o = myOrder(acc, id);
        emit(socket, 'update order state', o ? ordersOut([o]) : [], int(enabledPolyline));
    },

    'cancel order': (socket, acc, [id, reason]) => {
        const o = myOrder(acc, id);
        if (!o) return emit(socket, 'update order state', []);
        if (ACTIVE_STATES.includes(o.state)) {
            releaseCar(o);
            Object.assign(o, { state: 'A', stateAt: Date.now(), cancelCode: str(reason) || '10', active: true });
            returnVoucher(o);
        }
        emit(socket, 'update order state', ordersOut([o]));
    },

    'rate driver': (socket, acc, [, id, rate, comment]) => {
        const o = myOrder(acc, id);
        const ok = o && o.state === 'F' && !o.rated;
        if (ok) {
            o.rate = Math.max(0, Math.min(5, int(rate)));
            o.rateComment = str(comment);
            o.rated = true;
            const car = orderCar(o);
            if (car && o.rate > 0) { car.rating = Math.round((car.rating * car.ratings + o.rate * 10) / (car.ratings + 1)); car.ratings++; }
        }
        emit(socket, 'update rate driver', [{ result: ok ? 1 : 0 }]);
    },

    'change destination': (socket, acc, a) => {
        const o = myOrder(acc, a[0]);
        if (!o) return emit(socket, 'update change destination', []);
        if (ACTIVE_STATES.includes(o.state)) {
            const lat = num(a[1]), lng = num(a[2]);
            o.B = lat !== 0 && lng !== 0 ? { lat, lng, street: str(a[10]), city: str(a[11]), place_id: str(a[12]) } : null;
            const from = o.state === 'K' && o.carPos ? o.carPos : o.A;
            o.route = o.B ? str(a[9]) || encodePolyline(straightLine(from, o.B)) : '';
            o.distance = o.B ? Math.round(distance(o.A, o.B)) : 0;
            o.estimate = tariffPrice(carType(o.vehicleType), o.distance, secondsFor(o.distance), o.time, o.attributes);
        }
        emit(socket, 'update change destination', ordersOut([o]), 1);
    },

    'change payment method': (socket, acc, [, orderId, paymentId, cardToken]) => {
        const o = myOrder(acc, orderId);
        if (!o) return;
        const found = ACTIVE_STATES.includes(o.state) ? findPayment(acc, paymentId, cardToken) : null;
        const t = carType(o.vehicleType);
        const ok = found && !(t && t.card_required && found.kod !== 'e');
        if (ok && (found.kod !== o.kod || (found.card ? found.card.id : 0) !== o.cardId)) setOrderPayment(o, found, baseOf(socket));
        emit(socket, 'update payment method', [{ jobID: o.id, payment_method: o.paymentId, cardID: o.cardId || null, kod: o.kod }],
            [{ paymentSelected: ok && o.kod !== 'e' ? 1 : 0 }]);
    },

    'history2': (socket, acc) => emit(socket, 'update history2', historyJson(acc)),

    'clear history': (socket, acc) => {
        for (const o of st.orders) if (o.accountId === acc.id && ['F', 'A'].includes(o.state)) o.historyHidden = true;
        emit(socket, 'update history2', historyJson(acc));
    },

    'get profile': (socket, acc) => emit(socket, 'update get profile', profileJson(acc)),

    'change profile': (socket, acc, [, first, last, phone, emailsBlocked, referralCode]) => {
        if (str(first).trim()) acc.name = str(first).trim();
        if (str(last).trim()) acc.surname = str(last).trim();
        if (normPhone(phone) && normPhone(phone) !== acc.phone) log(`   phone ${phone} ignored: not confirmed by SMS code`);
        acc.emailsBlocked = int(emailsBlocked) ? 1 : 0;
        const code = str(referralCode).trim().toUpperCase();
        if (!acc.referralCode && code && code !== '1') {
            const owner = st.accounts.find((x) => x.ownCode === code && x.id !== acc.id);
            if (owner) acc.referralCode = code; else log(`   referral code ${code} unknown`);
        }
        emit(socket, 'update get profile', profileJson(acc));
    },

    'change profile phone': (socket, acc, [phone]) => {
        const p = normPhone(phone);
        let result = 1;
        if (!/^\d{8,15}$/.test(p)) result = 0;
        else if (st.accounts.some((x) => x.phone === p && x.id !== acc.id)) result = -1;
        else if (tooManyCodes(acc.phoneTries)) result = 2;
        if (result === 1) {
            st.smsCodes[p] = { code: sendCode(p, 'SMS', 'phone change'), at: Date.now(), accountId: acc.id };
        }
        emit(socket, 'update change profile phone', result);
    },

    'check profile phone': (socket, acc, [phone, code]) => {
        const p = normPhone(phone), c = st.smsCodes[p];
        const ok = c && c.accountId === acc.id && c.code === str(code).trim() && Date.now() - c.at < S.code_seconds * 1000;
        if (ok) { acc.phone = p; delete st.smsCodes[p]; }
        emit(socket, 'update check profile phone', ok ? 1 : 0);
    },
};

/** Moves an order to a state as a driver or dispatcher would, and tells the app. */
function setOrderState(o, state, body) {
    const now = Date.now();
    const car = ['C', 'P', 'K', 'F'].includes(state) ? assignCar(o, body.car) : null;
    if (['C', 'P', 'K', 'F'].includes(state) && !car) return 'no free car';
    if (state === 'D') { releaseCar(o); o.carId = 0; o.arrivalAt = 0; }
    if (state === 'C') {
        o.carPos = o.carPos || Object.assign({}, car.pos);
        o.azimuth = bearing(o.carPos, o.A);
        o.arrivalAt = now + minutesFor(distance(o.carPos, o.A)) * 60000;
    }
    if (state === 'P' || state === 'K') {
        o.carPos = { lat: o.A.lat, lng: o.A.lng };
        if (state === 'P') o.arrivalAt = now;
        if (state === 'K' && o.B) { o.azimuth = bearing(o.A, o.B); o.route = o.route || encodePolyline(straightLine(o.A, o.B)); }
    }
    if (state === 'F') {
        o.carPos = o.B ? { lat: o.B.lat, lng: o.B.lng } : o.carPos || { lat: o.A.lat, lng: o.A.lng };
        o.amount = body.amount !== undefined ? round2(num(body.amount)) : o.estimate ||
            tariffPrice(carType(o.vehicleType) || DATA.car_types[0], Math.max(1, o.distance), secondsFor(o.distance), o.time, o.attributes);
        // A card payment needs the provider, which is not here: it stays unpaid.
        o.pricePaid = o.kod === 'e' ? 0 : o.amount;
        releaseCar(o);
    }
    if (state === 'A') {
        releaseCar(o);
        o.cancelCode = str(body.code || '01');
        returnVoucher(o);
    }
    Object.assign(o, { state, stateAt: now, active: true });
    const sent = pushTo(o.accountId, 'update order state', ordersOut([o]), 1);
    // A pre-booked order is also listed in the app's order buttons: it re-syncs on this push.
    if (o.type === 'zc') pushTo(o.accountId, 'driver - something changed', o.id);
    return sent;
}

// ---------------------------------------------------------------- HTTP
function sendJson(res, status, obj) {
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(obj));
}
const fail = (message) => ({ success: false, result: 0, message });
const ok = (extra) => Object.assign({ success: true, result: 1 }, extra);
function readBody(req) {
    return new Promise((resolve) => {
        const chunks = [];
        req.on('data', (c) => chunks.push(c));
        req.on('end', () => {
            const text = Buffer.concat(chunks).toString('utf8');
            if (!text) return resolve({});
            if (/json/.test(req.headers['content-type'] || '')) {
                try { return resolve(JSON.parse(text)); } catch (e) { return resolve({}); }
            }
            resolve(Object.fromEntries(new URLSearchParams(text)));
        });
    });
}

/** Small PNG (driver or car picture) coloured after its name. */
function picture(name) {
    const crcTable = Array.from({ length: 256 }, (_, n) => {
        let c = n;
        for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
        return c >>> 0;
    });
    const crc = (buf) => { let c = 0xffffffff; for (const b of buf) c = crcTable[(c ^ b) & 0xff] ^ (c >>> 8); return (c ^ 0xffffffff) >>> 0; };
    const chunk = (type, data) => {
        const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
        const td = Buffer.concat([Buffer.from(type), data]);
        const c = Buffer.alloc(4); c.writeUInt32BE(crc(td));
        return Buffer.concat([len, td, c]);
    };
    const h = crypto.createHash('md5').update(name).digest();
    const size = 64, raw = Buffer.alloc((size * 3 + 1) * size);
    for (let y = 0; y < size; y++) {
        raw[y * (size * 3 + 1)] = 0;
        for (let x = 0; x < size; x++) {
            const inside = (x - 32) ** 2 + (y - 26) ** 2 < 160 || ((x - 32) ** 2 + (y - 64) ** 2 < 600);
            for (let k = 0; k < 3; k++) raw[y * (size * 3 + 1) + 1 + x * 3 + k] = inside ? 240 : h[k];
        }
    }
    const ihdr = Buffer.alloc(13);
    ihdr.writeUInt32BE(size, 0); ihdr.writeUInt32BE(size, 4); ihdr[8] = 8; ihdr[9] = 2;
    return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
        chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}

/** The straight-line route in the shape of a Google Directions reply. */
function directions(q) {
    const parse = (s) => {
        const [lat, lng, rest] = str(s).split(',').map((x) => (x.trim() ? Number(x) : NaN));
        return isFinite(lat) && isFinite(lng) && rest === undefined ? { lat, lng } : null;
    };
    const a = parse(q.origin), b = parse(q.destination);
    if (!a || !b) return { status: 'INVALID_REQUEST', routes: [], error_message: 'origin and destination must be lat,lng' };
    const metres = Math.round(distance(a, b)), seconds = secondsFor(metres);
    const points = encodePolyline(straightLine(a, b));
    const leg = {
        distance: { text: (metres / 1000).toFixed(1) + ' km', value: metres },
        duration: { text: Math.max(1, Math.round(seconds / 60)) + ' mins', value: seconds },
        start_location: a, end_location: b, start_address: '', end_address: '',
        steps: [{ distance: { value: metres }, duration: { value: seconds }, start_location: a, end_location: b,
            polyline: { points }, travel_mode: 'DRIVING', html_instructions: 'Straight on' }],
    };
    return {
        status: 'OK', geocoded_waypoints: [],
        routes: [{ summary: 'straight line', legs: [leg], overview_polyline: { points }, warnings: [], waypoint_order: [],
            bounds: { northeast: { lat: Math.max(a.lat, b.lat), lng: Math.max(a.lng, b.lng) }, southwest: { lat: Math.min(a.lat, b.lat), lng: Math.min(a.lng, b.lng) } } }],
    };
}

/** REST calls of the app under /client (field names: /tmp/rest-contract.md, protocol.md §2). */
const REST = {
    'loginClient': (b) => {
        const acc = accountByEmail(b.email);
        if (!acc || acc.password !== str(b.password)) return fail('Wrong e-mail or password');
        const s = newSession(acc);
        return ok({
            token: s.token, refresh_token: s.refresh, customerID: acc.id, customerHash: acc.hash,
            prebookings_allowed: S.prebookings_allowed, credit_cards_allowed: S.credit_cards_allowed, waluta: S.currency,
            destination_required: S.destination_required, default_vehicle_type: S.default_vehicle_type, vouchers_enabled: S.vouchers_enabled,
        });
    },
    'token': (b) => {
        const s = st.sessions.find((x) => x.refresh === str(b.refresh_token) && x.refresh);
        if (!s || s.refreshExpires <= Date.now()) return fail('The refresh token is not valid');
        st.sessions = st.sessions.filter((x) => x !== s);
        const n = newSession(accountById(s.accountId));
        n.pushToken = s.pushToken;
        return ok({ token: n.token, refresh_token: n.refresh });
    },
    'logout': (b) => {
        const before = st.sessions.length;
        st.sessions = st.sessions.filter((x) => x.token !== b.token);
        for (const so of Object.values(nsp.connected)) if (so.handshake.query.token === b.token) so.disconnect(true);
        return before === st.sessions.length ? fail('Unknown session') : ok();
    },
    'push/token/update': (b) => {
        const s = validSession(b.token);
        if (!s) return fail('Unknown or expired session');
        s.pushToken = str(b.push_token);
        return ok();
    },
    'checkEmail': (b) => (validEmail(str(b.email).trim()) ? { success: true, result: accountByEmail(b.email) ? 1 : 0 } : fail('The e-mail address is not valid')),
    'generateSMS': (b) => {
        const p = normPhone(b.phone);
        if (!/^\d{8,15}$/.test(p)) return fail('The phone number is not valid');
        if (st.accounts.some((a) => a.phone === p)) return fail('This phone number already has an account');
        const entry = st.smsCodes[p] || { tries: [] };
        if (tooManyCodes(entry.tries || (entry.tries = []))) return fail('Too many codes: try again later');
        st.smsCodes[p] = { tries: entry.tries, code: sendCode(p, 'SMS', str(b.resend) === 'true' ? 'registration, sent again' : 'registration'), at: Date.now(), accountId: 0 };
        return ok();
    },
    'checkPhoneAndCode': (b) => (phoneCodeOk(b.phone, b.code) ? ok() : fail('The code is not valid')),
    'register': (b) => {
        const email = str(b.email).trim().toLowerCase();
        if (!validEmail(email)) return fail('The e-mail address is not valid');
        if (accountByEmail(email)) return fail('This e-mail address already has an account');
        if (!str(b.password)) return fail('The password is missing');
        if (!str(b.name).trim() || !str(b.surname).trim()) return fail('Name and surname are required');
        if (!phoneCodeOk(b.phone, b.code)) return fail('The SMS code is not valid');
        if (st.accounts.some((a) => a.phone === normPhone(b.phone))) return fail('This phone number already has an account');
        delete st.smsCodes[normPhone(b.phone)];
        const acc = newAccount({ email, password: str(b.password), phone: b.phone, name: str(b.name).trim(), surname: str(b.surname).trim(), marketing: str(b.marketing) === 'true' });
        log(`account ${acc.id} registered: ${acc.email}`);
        return ok({ customerID: acc.id });
    },
    'regulations': (b) => {
        const l = str(b.lang).toLowerCase() === 'de' ? 'de' : 'en';
        return ok({ regulations: Object.entries(DATA.regulations).map(([description, html]) => ({ description, html: html[l] })) });
    },
    'recovery/auth': (b) => {
        const acc = accountByEmail(b.email);
        if (!acc) return fail('No account has this e-mail address');
        const hash = token(16);
        st.recoveries[hash] = { email: acc.email, code: sendCode(acc.email, 'e-mail', 'password recovery'), at: Date.now() };
        return ok({ hash });
    },
    'checkHashAndCode': (b) => (recoveryOk(b.hash, b.code) ? ok() : fail('The code is not valid')),
    'recovery/change': (b) => {
        const r = recoveryOk(b.hash, b.code);
        if (!r || r.email !== str(b.email).trim().toLowerCase()) return fail('The code is not valid');
        if (!str(b.password)) return fail('The password is missing');
        const acc = accountByEmail(r.email);
        acc.password = str(b.password);
        delete st.recoveries[b.hash];
        st.sessions = st.sessions.filter((s) => s.accountId !== acc.id);
        return ok();
    },
};
function phoneCodeOk(phone, code) {
    const c = st.smsCodes[normPhone(phone)];
    return !!(c && c.code && c.accountId === 0 && c.code === str(code).trim() && Date.now() - c.at < S.code_seconds * 1000);
}
function recoveryOk(hash, code) {
    const r = st.recoveries[str(hash)];
    return r && r.code === str(code).trim() && Date.now() - r.at < S.code_seconds * 1000 ? r : null;
}

/** A control reply with an error status. */
const refuse = (status, error) => ({ refusedWith: status, error });
/** Control API: what drivers and dispatchers do, and what tests need to see. */
const CONTROL = {
    'GET orders': () => st.orders.map((o) => Object.assign({ email: accountById(o.accountId).email, rate_comment: o.rateComment || '' }, orderJson(o))),
    'POST order/state': (b) => {
        const state = str(b.state).toUpperCase();
        if (!['D', 'C', 'P', 'K', 'F', 'A'].includes(state)) return refuse(400, 'state must be one of D C P K F A');
        const o = b.id ? st.orders.find((x) => x.id === int(b.id))
            : st.orders.filter((x) => ACTIVE_STATES.includes(x.state)).sort((x, y) => y.created - x.created)[0];
        if (!o) return refuse(404, 'no such order');
        const sent = setOrderState(o, state, b);
        if (typeof sent === 'string') return refuse(409, sent);
        log(`control: order ${o.id} -> ${state}, told ${sent} socket(s)`);
        return { sockets: sent, order: orderJson(o) };
    },
    'POST order': (b) => {
        // A dispatcher takes an order by phone for the account: for now, cash, at the given point
        // (default: the pickup of the account's newest order); the app is told something changed.
        const acc = accountByEmail(b.email);
        if (!acc) return refuse(404, 'no account with this e-mail');
        const last = st.orders.filter((o) => o.accountId === acc.id).sort((x, y) => y.created - x.created)[0];
        const A = b.lat !== undefined && b.lng !== undefined ? { lat: num(b.lat), lng: num(b.lng), street: str(b.street), city: str(b.city) }
            : last ? Object.assign({}, last.A) : null;
        if (!A || !inArea(A)) return refuse(400, 'a pickup inside the service area is needed');
        const now = Date.now();
        const o = newOrder(acc, { A, kod: 'g', time: now, created: now, type: 'zn', active: true, vehicleType: S.default_vehicle_type });
        log(`control: order ${o.id} taken by phone for ${acc.email}`);
        return { sockets: pushTo(acc.id, 'dispatcher - something changed', o.id), order: orderJson(o) };
    },
    'POST order/move': (b) => {
        const o = b.id ? st.orders.find((x) => x.id === int(b.id)) : st.orders.filter((x) => x.carId && ACTIVE_STATES.includes(x.state)).pop();
        const car = o && orderCar(o);
        if (!car || !o.carPos) return refuse(404, 'no order with a car on the way');
        let next;
        if (b.lat !== undefined && b.lng !== undefined) next = { lat: num(b.lat), lng: num(b.lng) };
        else {
            const target = o.state === 'K' && o.B ? o.B : o.A, left = distance(o.carPos, target);
            const step = Math.min(left, b.metres !== undefined ? num(b.metres) : 200);
            next = left > 0 ? offset(o.carPos, step, bearing(o.carPos, target)) : o.carPos;
        }
        if (distance(o.carPos, next) > 1) o.azimuth = bearing(o.carPos, next);
        o.carPos = next;
        if (o.state === 'C') o.arrivalAt = Date.now() + minutesFor(distance(next, o.A)) * 60000;
        const sent = pushTo(o.accountId, 'driver - location changed', { number: car.number, lat: next.lat, lng: next.lng });
        return { sockets: sent, number: car.number, lat: next.lat, lng: next.lng, azimuth: o.azimuth };
    },
    'POST notify': (b) => {
        if (!str(b.header) || !str(b.text)) return refuse(400, 'header and text are required');
        const accs = b.email ? [accountByEmail(b.email)].filter(Boolean) : st.accounts;
        const sent = accs.reduce((n, a) => n + pushTo(a.id, 'notification message', { header: str(b.header), text: str(b.text) }), 0);
        return { sockets: sent };
    },
    'GET sessions': () => st.sessions.map((s) => ({ email: accountById(s.accountId).email, push_token: s.pushToken })),
    'GET codes': (b) => (b.to ? st.sent[normPhone(b.to)] || st.sent[str(b.to).toLowerCase()] || refuse(404, 'nothing sent to ' + b.to) : st.sent),
    'POST app-version': (b) => {
        st.appVersion = int(b.app_version);
        let sent = 0;
        for (const so of Object.values(nsp.connected)) { emit(so, 'update device app version', [{ description: 'C_ANDR', app_version: st.appVersion }]); sent++; }
        return { app_version: st.appVersion, sockets: sent };
    },
    'POST tokens/expire': (b) => {
        const acc = b.email ? accountByEmail(b.email) : null;
        const list = st.sessions.filter((s) => !acc || s.accountId === acc.id);
        for (const s of list) s.expires = Date.now() - 1;
        return { expired: list.length };
    },
    'POST reset': () => {
        for (const so of Object.values(nsp.connected)) so.disconnect(true);
        reset();
        return { reset: true };
    },
};

async function handleHttp(req, res) {
    const url = new URL(req.url, 'http://x');
    const p = url.pathname;
    const q = Object.fromEntries(url.searchParams);
    if (p.startsWith('/client/showDriverPicture/')) {
        const name = decodeURIComponent(p.slice('/client/showDriverPicture/'.length));
        const known = st.fleet.some((c) => name === `driver-${c.id}.png` || name === `car-${c.id}.png`);
        log(`HTTP GET ${p} -> ${!validSession(q.token) ? 401 : known ? 200 : 404}`);
        if (!validSession(q.token)) return sendJson(res, 401, fail('Unknown or expired session'));
        if (!known) return sendJson(res, 404, fail('No such picture'));
        res.writeHead(200, { 'Content-Type': 'image/png' });
        return res.end(picture(name));
    }
    if (p === '/maps/api/directions/json') {
        const r = directions(q);
        log(`HTTP GET directions ${q.origin} -> ${q.destination}: ${r.status}`);
        return sendJson(res, 200, r);
    }
    if (p === '/ipmanager.php') {
        log(`HTTP GET backend address for imei ${q.imei}`);
        res.writeHead(200, { 'Content-Type': 'text/plain' });
        return res.end(`http://${req.headers.host}`);
    }
    if (p.startsWith('/stub/3ds/')) {
        log(`HTTP GET 3-D Secure page ${p}`);
        res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' });
        return res.end('<html><body><h3>3-D Secure</h3><p>The payment provider is not available here. ' +
            'Nothing is confirmed: the card or payment stays unpaid.</p></body></html>');
    }
    const body = Object.assign({}, q, await readBody(req));
    if (p.startsWith('/client/')) {
        const fn = REST[p.slice('/client/'.length)];
        const masked = Object.assign({}, body, body.password ? { password: '***' } : {});
        const reply = fn ? fn(body) : fail('Unknown call');
        log(`HTTP ${req.method} ${p} ${short(masked)} -> ${short(reply)}`);
        return sendJson(res, fn ? 200 : 404, reply);
    }
    if (p.startsWith('/stub/')) {
        const fn = CONTROL[`${req.method} ${p.slice('/stub/'.length)}`];
        const reply = fn ? fn(body) : refuse(404, 'unknown control call');
        const status = reply.refusedWith || 200;
        delete reply.refusedWith;
        log(`control ${req.method} ${p} ${short(body)} -> ${status}`);
        return sendJson(res, status, reply);
    }
    log(`HTTP ${req.method} ${p} -> 404`);
    sendJson(res, 404, fail('Not found'));
}

reset();
const port = process.argv[2] !== undefined ? int(process.argv[2]) : 3030;
server.listen(port, () => log(`backend stand-in listening on http://localhost:${server.address().port}`));
