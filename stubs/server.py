#!/usr/bin/env python3
"""Stand-in for the fleet-tracking web service the app talks to.

The real service lives at http://obd.tracker.example/engine/newversion/GPS.php (and
/alt_engine/GPS.php for the service centres), with profile photos under
http://tracker.example/engine/photo/<name>.  Those hosts cannot be reached here, so this small
server answers the same requests from stubs/data.json: users, their vehicles with a GPS track,
POIs, areas, service centres and named places for addresses.  stubs/hosts maps both host names to
127.0.0.1 for the JVM (-Djdk.net.hosts.file).

Every request is a form POST with one field `data` holding JSON with a CMDTYPE.  Replies are
computed from the data and the request (nothing is canned); SetPoi and updateProfile change the
in-memory data only.  Track times in data.json are seconds before the server started, so the
history always ends around "now"; fixes are sampled along the track at start-up.

Run: python3 stubs/server.py   (listens on 127.0.0.1:80 in the foreground; stop it by its pid)
"""
import bisect, json, math, mimetypes, os, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
MONTHS = "Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec".split()
LOCK = threading.Lock()


def fmt(t, style):
    """Local time of unix seconds t: 'iso' yyyy-MM-dd HH:mm:ss, 'mon' dd MMM yyyy HH:mm:ss,
    'dmy' dd-MM-yyyy HH:mm:ss (the pattern VehicleReport parses)."""
    lt = time.localtime(t)
    hms = time.strftime("%H:%M:%S", lt)
    if style == "mon":
        return "%02d %s %d %s" % (lt.tm_mday, MONTHS[lt.tm_mon - 1], lt.tm_year, hms)
    return time.strftime("%d-%m-%Y " if style == "dmy" else "%Y-%m-%d ", lt) + hms


def km(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    h = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 2 * 6371.0 * math.asin(math.sqrt(h))


def bearing(lat1, lon1, lat2, lon2):
    p1, p2, dl = math.radians(lat1), math.radians(lat2), math.radians(lon2 - lon1)
    y = math.sin(dl) * math.cos(p2)
    x = math.cos(p1) * math.sin(p2) - math.sin(p1) * math.cos(p2) * math.cos(dl)
    return int(round(math.degrees(math.atan2(y, x)))) % 360


def sample(v, t0, moving_step, stopped_step):
    """Turns the waypoints of a vehicle into fixes {t, lat, lon, speed, dir, alarm, km}.  A leg
    between two waypoints at the same place is a stop (speed 0); otherwise its speed is distance
    over time.  A waypoint's alarm holds from it until the next waypoint."""
    wps = [(t0 - w[0], w[1], w[2], w[3] if len(w) > 3 else None) for w in v["track"]]
    ta, la, lo, al = wps[0]
    odo, heading = float(v["odometer_km"]), 0
    fixes = [dict(t=ta, lat=la, lon=lo, speed=0, dir=0, alarm=al, km=odo)]
    for (ta, la, lo, al), (tb, lb, lob, alb) in zip(wps, wps[1:]):
        dist = km(la, lo, lb, lob)
        speed = int(round(dist * 3600 / (tb - ta))) if dist > 0 else 0
        heading = bearing(la, lo, lb, lob) if dist > 0 else heading
        step = moving_step if dist > 0 else stopped_step
        t = ta + step
        while t < tb:
            f = (t - ta) / (tb - ta)
            fixes.append(dict(t=t, lat=la + f * (lb - la), lon=lo + f * (lob - lo), speed=speed,
                              dir=heading, alarm=al, km=odo + f * dist))
            t += step
        odo += dist
        fixes.append(dict(t=tb, lat=lb, lon=lob, speed=speed, dir=heading, alarm=alb, km=odo))
    return fixes


class Store:
    def __init__(self, path):
        with open(path, encoding="utf-8") as fh:
            d = json.load(fh)
        self.d, self.t0 = d, int(time.time())
        self.users = d["users"]
        self.fixes, self.times = {}, {}
        for u in self.users:
            for v in u["vehicles"]:
                fx = sample(v, self.t0, d["moving_step"], d["stopped_step"])
                self.fixes[v["terminal"]], self.times[v["terminal"]] = fx, [f["t"] for f in fx]

    def user(self, key, value):
        return next((u for u in self.users if value and u[key] == value), None)

    def vehicle(self, user, terminal):
        return next((v for v in user["vehicles"] if v["terminal"] == terminal), None) if user else None

    def latest(self, terminal, now):
        i = bisect.bisect_right(self.times[terminal], now) - 1
        return self.fixes[terminal][i] if i >= 0 else None

    def window(self, terminal, start, end):
        ts = self.times[terminal]
        return self.fixes[terminal][bisect.bisect_left(ts, start):bisect.bisect_right(ts, end)]

    def alarm(self, fix):
        """The alarm of a fix: the one in the track, or Over Speed above the speed limit."""
        return fix["alarm"] or ("Over Speed" if fix["speed"] > self.d["speed_limit_kmh"] else None)

    def status(self, fix, now):
        """Lost, else "<alarm> Alarm" (the app matches the name and the word Alarm), Running or Stop."""
        if now - fix["t"] > self.d["lost_after_s"]:
            return "Lost"
        al = self.alarm(fix)
        return al + " Alarm" if al else ("Running" if fix["speed"] > 0 else "Stop")

    def place(self, lat, lon):
        """Address of a point: the nearest named place, with the distance if it is not close."""
        d, name = min((km(lat, lon, p["lat"], p["lon"]), p["name"]) for p in self.d["places"])
        return name if d < 0.5 else "%.1f km from %s" % (d, name)

    def fix_fields(self, fix, now):
        """Fields getVehicle and locateVehicle share, as the strings the app reads."""
        st = self.status(fix, now)
        return {"TIME_FORMAT": fmt(fix["t"], "mon"), "LONGITUDE": "%.6f" % fix["lon"],
                "LATITUDE": "%.6f" % fix["lat"], "ADDRESS": self.place(fix["lat"], fix["lon"]),
                "SPEED": str(fix["speed"]), "DIRECTION": str(fix["dir"]),
                "ALARMSTATE": self.alarm(fix) or "No Alarm",
                "CARSTATE": "Moving" if fix["speed"] > 0 else "Stopped", "STATUS": st,
                "STATUS_ENGINE": "ENGINE ON" if fix["speed"] > 0 else "ENGINE OFF",
                "GPSSTATE": "INVALID" if st == "Lost" else "VALID", "MILEAGE": "%.1f" % fix["km"]}


def refuse(root, why, info_list=False):
    """Not-OK reply.  The app reads the reason from <root>.INFO (an object, or an array for
    locateVehicle) or from USER.INFO.INFO, depending on the caller, so both are given."""
    return {root: {"RESULT": "NO", "COUNT": "0", "JUMLAH": "0",
                   "INFO": [{"INFO": why}] if info_list else {"INFO": why}},
            "USER": {"RESULT": "NO", "INFO": {"INFO": why}}}


def profile(u):
    return {"RESULT": "OK", "USERNAME": u["username"], "FULLNAME": u["fullname"],
            "COMPANYNAME": u["company"], "COMPANYADDRESS": u["address"], "EMAIL": u["email"],
            "TELP": u["telp"], "REMARK": u["remark"], "PRIVILAGE": u["privilage"],
            "APIKEY": u["apikey"], "PHOTO": u["photo"], "DOMAIN": u["domain"], "TIMING": str(u["timing"])}


def split(value):
    return [x.strip() for x in str(value or "").split("||") if x.strip()]


def seconds(value):
    """GPSSTART/GPSEND: unix seconds as the app sends them; milliseconds are accepted too."""
    t = int(float(str(value).strip()))
    return t // 1000 if t > 10 ** 11 else t


def handle(s, req):
    cmd, now = req.get("CMDTYPE"), time.time()
    user = s.user("apikey", req.get("APIKEY"))

    if cmd == "login":
        u = s.user("username", req.get("USERNAME"))
        if not u:
            return {"USER": {"RESULT": "NO", "INFO": {"INFO": "Unknown user"}}}
        if u["password"] != req.get("PASSWORD"):
            return {"USER": {"RESULT": "NO", "INFO": {"INFO": "Wrong password"}}}
        return {"USER": profile(u)}

    if cmd == "updateProfile":
        if not user:
            return {"USER": {"RESULT": "NO", "INFO": {"INFO": "Unknown APIKEY"}}}
        for key, field in (("FULLNAME", "fullname"), ("COMPANYNAME", "company"), ("TELP", "telp"),
                           ("COMPANYADDRESS", "address"), ("EMAIL", "email"), ("PASSWORD", "password")):
            if isinstance(req.get(key), str) and (req[key] or key != "PASSWORD"):
                user[field] = req[key]
        return {"USER": profile(user)}

    if cmd == "SSC":
        return {"POILIST": {"RESULT": "OK", "DATA_SSC": [
            {"id": c["id"], "nama_ssc": c["name"], "alamat_ssc": c["address"], "email_ssc": c["email"],
             "telp_ssc": c["telp"], "latitude_ssc": str(c["lat"]), "longitude_ssc": str(c["lon"])}
            for c in s.d["service_centres"]]}}

    if cmd == "GETADDRESS":
        data = []
        for lat, lon, ter in zip(split(req.get("LATITUDE")), split(req.get("LONGITUDE")), split(req.get("TERMINAL"))):
            try:
                data.append({"TERMINAL": ter, "ALAMAT": s.place(float(lat), float(lon))})
            except ValueError:
                pass
        if not data:
            return refuse("ADDRESS", "No valid coordinates")
        return {"ADDRESS": {"RESULT": "OK", "JUMLAH": str(len(data)), "DATA": data}}

    if cmd == "poiList":
        if not user:
            return refuse("POILIST", "Unknown APIKEY")
        pois = s.d["pois"].get(user["domain"], [])
        mine = [v["terminal"] for v in user["vehicles"]]
        only = [req.get("TERMINAL")] if req.get("TERMINAL") in mine else mine
        areas = [a for a in s.d["areas"].get(user["domain"], []) if a["terminal"] in only]
        return {"POILIST": {"RESULT": "OK", "JUMLAH_POI": str(len(pois)), "DATA_POI": [
            {"POINAME": p["name"], "LONGITUDE": str(p["lon"]), "LATITUDE": str(p["lat"]),
             "ICONID": str(p["icon"]), "RADIUS": str(p["radius"])} for p in pois],
            "JUMLAH_AREA": str(len(areas)), "DATA_AREA": [
            {"TERMINAL": a["terminal"], "AREANAME": a["name"], "IOTYPE": a["iotype"],
             "LONGITUDE_LEFT": str(a["lon_left"]), "LATITUDE_LEFT": str(a["lat_left"]),
             "LONGITUDE_RIGHT": str(a["lon_right"]), "LATITUDE_RIGHT": str(a["lat_right"])} for a in areas]}}

    if cmd == "SetPoi":
        u = s.user("username", req.get("USERNAME"))
        if not u:
            return refuse("POILIST", "Unknown user")
        try:
            lat, lon = float(req.get("LATITUDE")), float(req.get("LONGITUDE"))
        except (TypeError, ValueError):
            return refuse("POILIST", "Invalid coordinates")
        name = str(req.get("POINAME") or "").strip()
        if not name:
            return refuse("POILIST", "POI name is empty")
        dom = req.get("DOMAIN") if req.get("DOMAIN") not in (None, "", "null") else u["domain"]
        s.d["pois"].setdefault(dom, []).append({"name": name, "lat": lat, "lon": lon,
                                                "icon": str(req.get("ICONID", "0")), "radius": str(req.get("RADIUS", "50"))})
        return {"POILIST": {"RESULT": "OK", "JUMLAH_POI": str(len(s.d["pois"][dom]))}}

    if cmd == "getVehicle":
        if not user:
            return refuse("VEHICLE", "Unknown APIKEY")
        data = []
        for v in user["vehicles"]:
            fix = s.latest(v["terminal"], now)
            if not fix:
                continue
            exp = s.t0 + v["expires_in_days"] * 86400
            row = {"TIME": fmt(fix["t"], "iso"), "LICENSE": v["license"], "TERMINAL": v["terminal"],
                   "TYPE": v["type"], "ICONID": v["icon"], "GSM": v["gsm"], "OWNERNAME": v["owner_name"],
                   "OWNERTELP": v["owner_telp"], "STATUS_EXP": "active" if exp >= now else "no active",
                   "EXP_DATE": time.strftime("%Y-%m-%d", time.localtime(exp))}
            row.update(s.fix_fields(fix, now))
            data.append(row)
        return {"VEHICLE": {"RESULT": "OK", "COUNT": str(len(data)), "DATA": data}}

    if cmd == "locateVehicle":
        if not user:
            return refuse("VEHICLE", "Unknown APIKEY", info_list=True)
        data = []
        for ter in dict.fromkeys(split(req.get("TERLIST"))):
            fix = s.latest(ter, now) if s.vehicle(user, ter) else None
            if fix:
                row = {"GPSTIME": fmt(fix["t"], "iso"), "TERMINALID": ter}
                row.update(s.fix_fields(fix, now))
                data.append(row)
        if not data:
            return refuse("VEHICLE", "No vehicle of this user in TERLIST", info_list=True)
        return {"VEHICLE": {"RESULT": "OK", "JUMLAH": str(len(data)), "DATA": data}}

    if cmd in ("trackVehicle", "parkVehicle", "moveVehicle", "speedVehicle"):
        ter = req.get("TERMINAL")
        if not user:
            return refuse("VEHICLE", "Unknown APIKEY")
        if not s.vehicle(user, ter):
            return refuse("VEHICLE", "Unknown terminal %s" % ter)
        try:
            start, end = sorted((seconds(req.get("GPSSTART")), seconds(req.get("GPSEND"))))
        except (TypeError, ValueError):
            return refuse("VEHICLE", "GPSSTART/GPSEND must be unix seconds")
        fixes = s.window(ter, start, min(end, now))
        return {"VEHICLE": dict(RESULT="OK", **REPORTS[cmd](s, ter, fixes, now))}

    return None


def runs(fixes, moving):
    """Moving periods (runs of fixes with speed > 0, starting at the departure fix before them when
    it is in the window) or stops (two or more consecutive fixes at the same spot)."""
    out, cur = [], []
    for i, f in enumerate(fixes):
        if moving and f["speed"] > 0:
            cur = cur or fixes[max(i - 1, 0):i]
        elif not moving and cur and (f["lat"], f["lon"]) == (cur[-1]["lat"], cur[-1]["lon"]):
            pass
        else:
            if cur and (moving or len(cur) > 1):
                out.append(cur)
            cur = [] if moving else [f]
            continue
        cur.append(f)
    if cur and (moving or len(cur) > 1):
        out.append(cur)
    return out


def track(s, ter, fixes, now):
    return {"COUNT": str(len(fixes)), "DATA": [
        {"TIME": fmt(f["t"], "iso"), "TEUID": ter, "LON": "%.6f" % f["lon"], "LAT": "%.6f" % f["lat"],
         "SPEED": str(f["speed"]), "DIRECTION": str(f["dir"]), "ALARMSTATE": s.alarm(f) or "No Alarm",
         "CARSTATE": "Moving" if f["speed"] > 0 else "Stopped"} for f in fixes]}


def park(s, ter, fixes, now):
    data = []
    for r in runs(fixes, False):
        d = int(r[-1]["t"] - r[0]["t"])
        data.append({"START": fmt(r[0]["t"], "iso"), "END": fmt(r[-1]["t"], "iso"), "TEUID": ter,
                     "LON": "%.6f" % r[0]["lon"], "LAT": "%.6f" % r[0]["lat"],
                     "PARKTIME": "%02d:%02d:%02d" % (d // 3600, d // 60 % 60, d % 60)})
    return {"COUNT": str(len(data)), "DATA": data}


def move(s, ter, fixes, now):
    moves = runs(fixes, True)
    alarms = [f for f in fixes if s.alarm(f)]
    return {"DATA": [{"START": fmt(r[0]["t"], "dmy"), "END": fmt(r[-1]["t"], "dmy")} for r in moves] or "null",
            "DATA_ENGINE": [{"TIME_ENGINE": fmt(r[0]["t"], "dmy"), "LONGITUDE_ENGINE": "%.6f" % r[0]["lon"],
                             "LATITUDE_ENGINE": "%.6f" % r[0]["lat"]} for r in moves] or "null",
            "DATA_ALARM": [{"TIME_ALARM": fmt(f["t"], "dmy"), "LONGITUDE_ALARM": "%.6f" % f["lon"],
                            "LATITUDE_ALARM": "%.6f" % f["lat"]} for f in alarms] or "null"}


def speed(s, ter, fixes, now):
    return {"COUNT": str(len(fixes)), "DATA": [
        {"TIME_FORMAT": fmt(f["t"], "dmy"), "LON": "%.6f" % f["lon"], "LAT": "%.6f" % f["lat"],
         "SPEED": str(f["speed"]), "ADDRESS": s.place(f["lat"], f["lon"])} for f in fixes] or "null"}


REPORTS = {"trackVehicle": track, "parkVehicle": park, "moveVehicle": move, "speedVehicle": speed}


class Handler(BaseHTTPRequestHandler):
    store = None

    def reply(self, code, body, ctype="application/json; charset=utf-8"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body).encode("ascii")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        if self.path.split("?")[0] not in ("/engine/newversion/GPS.php", "/alt_engine/GPS.php"):
            return self.reply(404, {"ERROR": "no such path"})
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        text = (parse_qs(raw).get("data") or [raw])[0]
        try:
            req = json.loads(text)
            assert isinstance(req, dict)
        except (ValueError, AssertionError):
            return self.reply(400, {"ERROR": "field data must hold a JSON object"})
        with LOCK:
            out = handle(self.store, req)
        sys.stderr.write("  %s %s\n" % (req.get("CMDTYPE"), "-> unknown CMDTYPE" if out is None else ""))
        self.reply(200, out) if out is not None else self.reply(400, {"ERROR": "unknown CMDTYPE"})

    def do_GET(self):
        prefix = "/engine/photo/"
        name = unquote(self.path.split("?")[0][len(prefix):]) if self.path.startswith(prefix) else ""
        path = os.path.join(HERE, "photo", os.path.basename(name))
        if not name or name == "kosong" or not any(u["photo"] == name for u in self.store.users) \
                or not os.path.isfile(path):
            return self.reply(404, {"ERROR": "no such photo"})
        with open(path, "rb") as fh:
            self.reply(200, fh.read(), mimetypes.guess_type(path)[0] or "application/octet-stream")


class Server(ThreadingHTTPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    Handler.store = Store(os.path.join(HERE, "data.json"))
    httpd = Server(("127.0.0.1", 80), Handler)
    sys.stderr.write("tracking stand-in on http://127.0.0.1:80 (pid %d)\n" % os.getpid())
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
