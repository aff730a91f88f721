#!/usr/bin/env python3
"""Stand-in for the services the app cannot reach from here: the school's STAG web services
(customers list, login page, timetable, exam dates with sign-up/sign-off, finished courses,
course details, notifications) and the canteen's REST service. Every answer is computed from
data.json; dates are relative to today. Tickets are issued by /ws/login and kept in memory;
any other ticket gets 401.

Start: python3 stubs/server/stub_server.py --port PORT   (0 = a free port; prints "READY <port>")
"""
import argparse, base64, json, os, secrets, threading, time
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
USERS = {u["name"]: u for u in DATA["users"]}
TEACHERS = {t["ucitIdno"]: t for t in DATA["teachers"]}
EXAMS = {e["termIdno"]: dict(e, registered=list(e["registered"])) for e in DATA["exams"]}
TICKETS = {}  # ticket -> user name
LOCK = threading.Lock()


def day(offset):
    return date.today() + timedelta(days=offset)


def dmy(d):
    return f"{d.day}.{d.month}.{d.year}"


def event_json(e):
    d = {"value": dmy(day(e["day"]))}
    return {"roakIdno": e["roakIdno"], "nazev": e["nazev"], "katedra": e["katedra"], "predmet": e["predmet"],
            "ucitel": TEACHERS.get(e["ucitIdno"]), "budova": e["budova"], "mistnost": e["mistnost"],
            "typAkce": e["typAkce"], "hodinaSkutOd": {"value": e["od"]}, "hodinaSkutDo": {"value": e["do"]},
            "datum": d, "datumOd": d, "datumDo": d}


def exam_state(e, student):
    """(allowed, code, reason) of signing the student up (not registered) or off (registered)."""
    now = datetime.now()
    if student in e["registered"]:
        if now > datetime.combine(day(e["unregDeadlineDay"]), datetime.max.time()):
            return False, "PO_TERMINU", "Termín pro odhlášení již vypršel."
        return True, "OK", None
    if now < datetime.combine(day(e["regStartDay"]), datetime.min.time()) \
            or now > datetime.combine(day(e["regDeadlineDay"]), datetime.max.time()):
        return False, "UZAVRENO", "Přihlašování na termín je uzavřeno."
    if e["limit"] is not None and len(e["registered"]) >= e["limit"]:
        return False, "PLNO", "Termín je již plně obsazen."
    return True, "OK", None


def exam_json(e, student):
    ok, code, reason = exam_state(e, student)
    return {"termIdno": e["termIdno"], "ucitIdno": e["ucitIdno"], "ucitel": TEACHERS.get(e["ucitIdno"]),
            "predmet": e["predmet"], "katedra": e["katedra"], "datum": {"value": dmy(day(e["day"]))},
            "obsazeni": str(len(e["registered"])), "limit": None if e["limit"] is None else str(e["limit"]),
            "casOd": e["casOd"], "casDo": e["casDo"], "budova": e["budova"], "mistnost": e["mistnost"],
            "poznamka": e["poznamka"],
            "deadlineDatumOdhlaseni": {"value": dmy(day(e["unregDeadlineDay"])) + " 23:59"},
            "deadlineDatumPrihlaseni": {"value": dmy(day(e["regDeadlineDay"])) + " 23:59"},
            "zacatekPrihlasovani": {"value": dmy(day(e["regStartDay"])) + " 0:00"},
            "osCislo": student, "zapsan": student in e["registered"], "lzeZapsatOdepsat": ok,
            "kodDuvoduProcNelzeZapsatOdepsat": code, "textDuvoduProcNelzeZapsatOdepsat": reason}


def sign(e, student, up):
    """Signs the student up to / off the exam date; returns "OK" or the reason of the refusal."""
    if e is None or student not in e["students"]:
        return "Termín neexistuje nebo na něj student nemá nárok."
    with LOCK:
        if (student in e["registered"]) == up:
            return "Student již je na termín zapsán." if up else "Student na termín není zapsán."
        ok, _, reason = exam_state(e, student)
        if not ok:
            return reason
        (e["registered"].append if up else e["registered"].remove)(student)
    return "OK"


def canteen_json():
    allergens = DATA["canteen"]["allergens"]
    weekday = date.today().weekday()

    def meal(m):
        return {"number": m["number"], "name": m["name"],
                "allergens": [{"number": a, "name": allergens[str(a)][0], "description": allergens[str(a)][1]}
                              for a in m["allergens"]],
                "prices": [{"type": t, "price": p} for t, p in zip(("external", "employee", "student"), m["prices"])]}
    return {kind: [meal(m) for m in DATA["canteen"][kind] if weekday in m["weekdays"]]
            for kind in ("soups", "mainCourses")}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, status, body, ctype="application/json; charset=utf-8", headers=()):
        raw = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(raw)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(raw)

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        path = url.path
        base = f"http://127.0.0.1:{self.server.server_port}/"
        if path == "/customers":
            return self.send(200, {"nasazeniAplikace": [dict(s, url=base) for s in DATA["schools"]]})
        if path == "/rest/canteen/meals/today":
            return self.send(200, canteen_json())
        if path == "/ws/login":
            user = USERS.get(q.get("user", DATA["users"][0]["name"]))
            if user is None or "originalURL" not in q:
                return self.send(404, "Unknown user or missing originalURL", "text/plain; charset=utf-8")
            ticket = secrets.token_hex(16)
            TICKETS[ticket] = user["name"]
            info = base64.b64encode(json.dumps({"stagUserInfo": user["infos"]}).encode()).decode()
            sep = "&" if "?" in q["originalURL"] else "?"
            location = f"{q['originalURL']}{sep}stagUserTicket={ticket}&stagUserInfo={quote(info, safe='')}"
            return self.send(302, "", "text/plain", [("Location", location)])
        cookie = self.headers.get("Cookie", "")
        user = USERS.get(TICKETS.get(cookie.split("WSCOOKIE=", 1)[1].split(";")[0] if "WSCOOKIE=" in cookie else ""))
        if user is None:
            return self.send(401, "Unauthorized", "text/plain; charset=utf-8")
        ws = "/ws/services/rest2/"
        if path == "/ws/notifications":
            if "notificationsStatus" in user:
                return self.send(user["notificationsStatus"], {"error": "Server error"})
            return self.send(200, [{"id": n["id"], "category": n["category"], "messageType": n["messageType"],
                                    "messageUri": n["messageUri"], "title": n["title"], "text": n["text"],
                                    "date": int(time.time()) - n["daysAgo"] * 86400}
                                   for n in user["notifications"] if n["role"] == q.get("role")])
        if path == ws + "rozvrhy/getRozvrhByStudent":
            return self.send(200, {"rozvrhovaAkce": [event_json(e) for e in DATA["events"]
                                                     if q.get("osCislo") in e["students"] and e["day"] >= 0]})
        if path == ws + "rozvrhy/getRozvrhByUcitel":
            return self.send(200, {"rozvrhovaAkce": [event_json(e) for e in DATA["events"]
                                                     if str(e["ucitIdno"]) == q.get("ucitIdno") and e["day"] >= 0]})
        if path == ws + "terminy/getTerminyProStudenta":
            student = q.get("osCislo")
            return self.send(200, {"termin": [exam_json(e, student) for e in EXAMS.values() if student in e["students"]]})
        if path in (ws + "terminy/zapisStudentaNaTermin", ws + "terminy/odhlasStudentaZTerminu"):
            exam = EXAMS.get(int(q.get("termIdno", "0")))
            return self.send(200, sign(exam, q.get("osCislo"), path.endswith("zapisStudentaNaTermin")),
                             "text/plain; charset=utf-8")
        if path == ws + "znamky/getZnamkyByStudent":
            return self.send(200, {"student_na_predmetu": [c for c in DATA["finished"] if c["os_cislo"] == q.get("osCislo")]})
        if path == ws + "predmety/getPredmetInfo":
            for c in DATA["courses"]:
                if c["katedra"] == q.get("katedra") and c["zkratka"] == q.get("zkratka"):
                    return self.send(200, c)
            return self.send(404, {"error": "Course not found"})
        return self.send(404, {"error": "Not found"})


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=0)
    server = ThreadingHTTPServer(("127.0.0.1", parser.parse_args().port), Handler)
    print(f"READY {server.server_port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
