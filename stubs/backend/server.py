"""Stand-in for the event's backend server, which can't be had here.

A small working replacement for the server the app talks to: it serves the paths that the app's
Retrofit interfaces declare (network/*Api.kt), loads one sample event from a data file and keeps
accounts, tokens, passwall tokens, schedules, seats, profiles, registration values and survey
answers in memory. Standard library only.

    python3 stubs/backend/server.py --port 8080 [--data stubs/backend/sample_event.json] [-v]

Conventions (see the app's network layer): every endpoint answers GET or POST and reads its
parameters from the query string, a form body or a JSON body; answers are JSON wrapped in
{"result": ...} (the map has no envelope); errors are {"message": ...} with 400 (bad input,
wrong credentials), 403 (access refused, registration required) or 404 (unknown path), never
401. One event is served on every host; its base is "http://" + the request's Host header.
"""
import argparse
import base64
import hashlib
import json
import os
import secrets
import threading
import time
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# Wire strings of the app's enums (com.ixroro.models.*); keep them in step with the Kotlin side.
CONFIG_CHANGED = "changed"                      # EventConfigStatus (anything but Unchanged)
PAGE_CHANGED = "changed"                        # CustomPageStatus.CHANGED.status
GROUP_CURRENT, GROUP_PAST = "current", "past"   # EventListGroup.CURRENT/PAST.type
MAP_SESSIONS, MAP_VENUES = "sessions", "venues"  # MapType.SESSIONS/VENUES.type
SIGNIN_GOOGLE = "google"                        # SignInType.GOOGLE.type
RATINGS = ("yes", "neutral", "no")              # FeedbackRatingType.YES/NEUTRAL/NO.key
RENDER_DEFAULT, RENDER_HIDDEN = "default", "hidden"  # RenderState.Default and another state
FIELD_EMAIL = "email"                           # RegistrationFieldType.EMAIL.value ("text" = TEXT)

ROLES = ("speaker", "artist", "exhibitor", "admin", "sponsor", "volunteer", "goer")
SESSION_ROLES = ("speakers", "moderators", "artists", "exhibitors", "sponsors")
PERSON_KEYS = ("id", "username", "name", "first_name", "last_name", "email", "company", "position",
               "level", "location", "booth", "about", "url", "avatar", "socialurls", "shortlink",
               "video_stream", "privacy_mode")
PROFILE_FIELDS = {"name": "name", "about": "about", "company": "company", "position": "position",
                  "location": "location", "website": "url", "videoStreamUrl": "video_stream"}
SOCIAL = {"facebook": "Facebook", "twitter": "Twitter", "linkedin": "LinkedIn",
          "instagram": "Instagram", "snapchat": "Snapchat"}


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def pw_hash(password):
    return hashlib.sha256(password.encode()).hexdigest()


def json_object(text):
    """A JSON object from text, also when the object was sent as a JSON string; else None."""
    try:
        value = json.loads(text)
    except (ValueError, TypeError):
        return None
    if isinstance(value, str):
        return json_object(value)
    return value if isinstance(value, dict) else None


class Request:
    def __init__(self, handler):
        url = urlsplit(handler.path)
        self.path = url.path.strip("/")
        self.base = "http://" + (handler.headers.get("Host") or "localhost:%d" % handler.server.server_address[1])
        self.params = parse_qs(url.query, keep_blank_values=True)
        length = int(handler.headers.get("Content-Length") or 0)
        self.raw = handler.rfile.read(length).decode("utf-8", "replace") if length else ""
        ctype = handler.headers.get("Content-Type") or ""
        if "x-www-form-urlencoded" in ctype:
            for key, values in parse_qs(self.raw, keep_blank_values=True).items():
                self.params.setdefault(key, []).extend(values)
        elif "json" in ctype:
            for key, value in (json_object(self.raw) or {}).items():
                self.params.setdefault(key, []).append(value if isinstance(value, str) else json.dumps(value))

    def all(self, name):
        return self.params.get(name, [])

    def get(self, name, default=None):
        values = self.all(name)
        return values[0] if values else default

    def need(self, name):
        value = (self.get(name) or "").strip()
        if not value:
            raise ApiError(400, "Missing parameter: " + name)
        return value


class Backend:
    def __init__(self, data):
        self.lock = threading.Lock()
        self.event = ev = data["event"]
        self.config = ev["config"]
        self.privacy = ev["privacy"]
        self.offset = timezone(timedelta(hours=ev["tz_offset"]))
        self.sections = data.get("discovery_sections", [])
        self.images = {name: base64.b64decode(b64) for name, b64 in data.get("images", {}).items()}
        self.people = {p["id"]: p for p in ev["people"]}
        self.venues = {v["id"]: v for v in self.config["venues"]}
        self.types = {t["name"]: t for t in self.config["type"]}
        self.sessions = {s["id"]: s for s in ev["sessions"]}
        self.accounts = {}          # account id -> account (profile, schedule, registration values)
        self.tokens = {}            # account token -> account id
        self.passwall_tokens = set()
        self.waitlist = []          # (session id, account id) in the order they joined the waitlist
        self.avatars = {}           # account id -> (image bytes, content type)
        self.surveys = {}           # (account id, session id) -> {"rating", "comment"}
        self.forgot_requests = []   # (time, account id) of each password reset request
        for a in data.get("accounts", []):
            self.new_account(a)
        self.routes = {
            "api/app/events": self.event_list, "api/events/search": self.event_search,
            "api/events/discovery": self.discovery, "api/auth/token/get": self.sign_in,
            "api/auth/token/sso": self.sign_in_sso, "api/auth/user/create": self.sign_up,
            "api/auth/token/delete": self.sign_out, "api/auth/password/forgot": self.forgot_password,
            "api/auth/passwall": self.passwall, "api/site/config": self.event_config,
            "api/user/me": self.me, "api/user/update": self.update_user,
            "api/site/sync/users": self.users_for_role, "api/site/sync/sessions": self.all_sessions,
            "api/schedule/mine": self.my_sessions, "api/schedule/add": self.add_session,
            "api/schedule/remove": self.remove_session, "api/survey/get": self.get_survey,
            "api/survey/send": self.send_survey, "api/notifications": self.notifications,
            "api/registration/values": self.registration_values,
            "api/registration/save": self.save_registration, "api/site/page": self.custom_page,
            "api/site/map": self.geo_map,
        }

    # ---- helpers -------------------------------------------------------------------------------

    def secs(self, local):
        """Epoch seconds of a local "YYYY-MM-DDTHH:MM" time in the event's time zone."""
        return int(datetime.fromisoformat(local).replace(tzinfo=self.offset).timestamp())

    @staticmethod
    def absolute(url, base):
        return base + url if url and url.startswith("/") else (url or "")

    def new_account(self, a):
        account = {k: v for k, v in a.items() if k not in ("password", "schedule", "registration")}
        account.update(password_hash=pw_hash(a.get("password", "")), sso=a.get("sso"),
                       schedule=dict(a.get("schedule", {})), registration=dict(a.get("registration", {})))
        account.setdefault("optins", {"opt-email-notifications": False, "opt-email-individual": False})
        account.setdefault("privacy_mode", False)
        account.setdefault("socialurls", [])
        self.accounts[account["id"]] = account
        return account

    def find_account(self, name):
        name = (name or "").strip().lower()
        return next((a for a in self.accounts.values()
                     if name and name in ((a.get("email") or "").lower(), a["username"].lower())), None)

    def new_token(self, account):
        token = secrets.token_hex(16)
        self.tokens[token] = account["id"]
        return {"token": token}

    def account(self, r, required=True):
        """The signed-in account of the request's user_token (or token)."""
        for token in r.all("user_token") + r.all("token"):
            if token in self.tokens:
                return self.accounts[self.tokens[token]]
        if required:
            raise ApiError(400, "You are not signed in. Please sign in again.")
        return None

    def invited(self, account):
        invited = [i.lower() for i in self.event.get("invited", [])]
        return account is not None and ((account.get("email") or "").lower() in invited
                                         or account["username"].lower() in invited)

    def check_access(self, r, sync=False, guest_list=True):
        """Refuse event data without a passwall token where needed and, except on sync paths
        (which carry no user_token), without a signed-in (and, if private and guest_list, invited) user."""
        if self.privacy["passwall"] and not any(t in self.passwall_tokens for t in r.all("passwall")):
            raise ApiError(403, "This event is password protected.")
        if sync:
            return
        account = self.account(r, required=False)
        if (self.privacy["login"] or self.privacy["conf"]) and account is None:
            raise ApiError(403, "Please sign in to see this event.")
        if guest_list and self.privacy["conf"] and not self.invited(account):
            raise ApiError(403, "This event is private and you are not on its guest list.")

    def session(self, r):
        session = self.sessions.get(r.need("sessionId"))
        if session is None:
            raise ApiError(400, "No such session.")
        return session

    def registration_required(self, account):
        return bool(self.config["registration_required"]) and any(
            f["required"] and not account["registration"].get(f["name"], "").strip()
            for f in self.config["registration_form"]["fields"])

    def attending(self, session_id):
        return [a for a in self.accounts.values() if a["schedule"].get(session_id) == "attending"]

    def seats(self, session):
        """(available seats, seat status, title) from the capacity minus the attending accounts."""
        capacity = session.get("capacity")
        if capacity is None:
            return 0, "", ""
        left = max(0, capacity - len(self.attending(session["id"])))
        if left == 0:
            status = "waitlist" if self.config["waitlist_enabled"] else "full"
        elif left <= max(1, capacity // 10):
            status = "limited"
        elif left <= capacity // 2:
            status = "filling"
        else:
            status = "free"
        return left, status, "%d of %d seats left" % (left, capacity)

    def event_id(self, base):
        return base.split("//", 1)[-1].split(".")[0]

    def event_item(self, base):
        ev = self.event
        end = self.secs(ev["end"])
        return {"id": self.event_id(base), "base": base, "title": ev["title"], "start": self.secs(ev["start"]),
                "end": end, "date_range": ev["date_range"], "locale": ev["locale"], "timezone": ev["timezone"],
                "privacy": self.privacy, "group": GROUP_CURRENT if end >= time.time() else GROUP_PAST,
                "thumbnails": [dict(t, url=self.absolute(t["url"], base)) for t in ev.get("thumbnails", [])]}

    def person_json(self, p, base, fields=None):
        out = {k: p[k] for k in PERSON_KEYS if p.get(k) is not None and (fields is None or k in fields)}
        out.update(username=p["username"], socialurls=p.get("socialurls", []))
        if "avatar" in out:
            out["avatar"] = self.absolute(out["avatar"], base)
        return out

    def user_json(self, account, base):
        out = self.person_json(account, base)
        out.update(registration_required=self.registration_required(account), optIns=account["optins"])
        return out

    def session_json(self, s, base):
        t = self.types.get(s.get("type"))
        v = self.venues.get(s.get("venue"), {})
        seats, status, title = self.seats(s)
        out = {
            "id": s["id"], "name": s["name"], "description": s.get("description", ""),
            "eventType": [t["name"]] if t else [], "eventSubtype": [s["subtype"]] if s.get("subtype") else [],
            "eventTypeSort": t["sortorder"] if t else 0, "colorString": t["color"] if t else "#000000",
            "venue": v.get("name", ""), "address": v.get("address", ""),
            "lat": str(v["lat"]) if "lat" in v else "", "lon": str(v["lon"]) if "lon" in v else "",
            "start": self.secs(s["start"]), "end": self.secs(s["end"]), "startDateGroup": s["start"][:10],
            "seats": seats, "seatsStatus": status, "seatsTitle": title,
            "rsvpUrl": s.get("rsvp_url", ""), "mediaUrl": s.get("media_url", ""),
            "videoStream": s.get("video_stream", ""), "shortLink": base + "/s/" + s["id"],
            "audience": s.get("audience", []), "company": s.get("company", []),
            "subject": s.get("subject", []), "geoArea": s.get("geo_area", []),
            "customFields": s.get("custom_fields", []), "pinned": s.get("pinned", False),
            "files": [{"path": self.absolute(f["path"], base), "name": f["name"]} for f in s.get("files", [])],
        }
        for role in SESSION_ROLES:
            out[role] = [self.person_json(self.people[pid], base) for pid in s.get(role, [])]
        return out

    # ---- events --------------------------------------------------------------------------------

    def event_list(self, r):
        return [self.event_item(r.base)] if r.need("appId") == self.event["app_id"] else []

    def event_search(self, r):
        query = (r.get("query") or "").strip().lower()
        return [self.event_item(r.base)] if query in self.event["title"].lower() else []

    def discovery(self, r):
        return {"events": [self.event_item(r.base)], "sections": self.sections}

    def event_config(self, r):
        # On a private event any signed-in account reads the config; its own event data needs the guest list.
        self.check_access(r, guest_list=False)
        ev, cfg = self.event, dict(self.config)
        cfg.update(base=r.base, title=ev["title"], status=CONFIG_CHANGED, location=ev["location"],
                   locale=ev["locale"], start=self.secs(ev["start"]), end=self.secs(ev["end"]),
                   timezone=ev["timezone"], modified=ev["modified"], privacy=self.privacy)
        for key in ("banner", "sponsor_banner", "file_map"):
            cfg[key] = self.absolute(cfg.get(key), r.base)
        return cfg

    # ---- auth ----------------------------------------------------------------------------------

    def sign_in(self, r):
        account = self.find_account(r.get("email") or r.get("username"))
        if account is None or account["password_hash"] != pw_hash(r.get("password") or ""):
            raise ApiError(400, "Invalid e-mail or password.")
        return self.new_token(account)

    def sign_in_sso(self, r):
        if r.need("type") != SIGNIN_GOOGLE:
            raise ApiError(400, "Unsupported sign-in type.")
        subject = r.need("token")
        account = next((a for a in self.accounts.values() if a.get("sso") == subject), None)
        if account is None:
            uid = "g" + hashlib.sha256(subject.encode()).hexdigest()[:10]
            account = self.new_account({"id": uid, "username": "google-" + uid[1:9], "name": "Google user",
                                        "sso": subject, "password": secrets.token_hex(16)})
        if r.get("confId") and self.privacy["conf"] and not self.invited(account):
            raise ApiError(400, "This event is private and you are not on its guest list.")
        return self.new_token(account)

    def sign_up(self, r):
        name, email, password = r.need("name"), r.need("email").lower(), r.need("password")
        if "@" not in email:
            raise ApiError(400, "Please enter a valid e-mail address.")
        if self.find_account(email):
            raise ApiError(409, "409: An account with this e-mail already exists.")
        username, n = email.split("@")[0], 1
        while self.find_account(username):
            n += 1
            username = "%s%d" % (email.split("@")[0], n)
        uid = next("u%d" % i for i in range(1, len(self.accounts) + 2) if "u%d" % i not in self.accounts)
        account = self.new_account({"id": uid, "username": username,
                                    "email": email, "name": name, "password": password})
        return {"status": "OK", "username": username, "password": "", "id": account["id"],
                "modified": int(time.time())}

    def sign_out(self, r):
        for token in r.all("token") + r.all("user_token"):
            self.tokens.pop(token, None)
        return {"result": "OK"}

    def forgot_password(self, r):
        account = self.find_account(r.get("email")) or self.find_account(r.get("username"))
        if account is None or not account.get("email"):
            raise ApiError(400, "No account found for that e-mail or user name.")
        self.forgot_requests.append((time.time(), account["id"]))
        return {"message": "We sent password reset instructions to %s." % account["email"]}

    def passwall(self, r):
        secret = self.event.get("passwall_secret")
        if not secret or secret not in r.all("passwall"):
            raise ApiError(400, "Password is incorrect.")
        token = "pw-" + secrets.token_hex(16)
        self.passwall_tokens.add(token)
        return {"token": token}

    # ---- user ----------------------------------------------------------------------------------

    def me(self, r):
        return self.user_json(self.account(r), r.base)

    def update_user(self, r):
        account = self.account(r)
        username = r.get("username")
        if username and username.lower() != account["username"].lower():
            raise ApiError(400, "That user name belongs to another account.")
        email = (r.get("email") or "").strip().lower()
        if email and email != (account.get("email") or "").lower():
            if "@" not in email:
                raise ApiError(400, "Please enter a valid e-mail address.")
            if self.find_account(email):
                raise ApiError(409, "409: An account with this e-mail already exists.")
            account["email"] = email
        for param, key in PROFILE_FIELDS.items():
            if r.get(param) is not None:
                account[key] = r.get(param)
        for param, service in SOCIAL.items():
            if r.get(param) is not None:
                links = [s for s in account["socialurls"] if s["service"] != service]
                account["socialurls"] = links + ([{"service": service, "url": r.get(param)}] if r.get(param) else [])
        if r.get("privacy") is not None:
            account["privacy_mode"] = r.get("privacy") == "1"
        if r.get("optIns") is not None:
            opt_ins = json_object(r.get("optIns"))
            if opt_ins is None:
                raise ApiError(400, "optIns must be a JSON object.")
            account["optins"].update({k: bool(v) for k, v in opt_ins.items()})
        if r.get("avatar") is not None:
            self.set_avatar(account, r.get("avatar"))
        return self.user_json(account, r.base)

    def set_avatar(self, account, data):
        if not data.strip():
            self.avatars.pop(account["id"], None)
            account["avatar"] = ""
            return
        try:
            image = base64.b64decode(data.split(",", 1)[-1], validate=False)
        except ValueError:
            raise ApiError(400, "The avatar is not valid Base64 data.")
        ctype = "image/png" if image.startswith(b"\x89PNG") else "image/webp" if image[8:12] == b"WEBP" else "image/jpeg"
        self.avatars[account["id"]] = (image, ctype)
        account["avatar"] = "/avatars/%s?v=%s" % (account["id"], hashlib.sha256(image).hexdigest()[:8])

    def users_for_role(self, r):
        self.check_access(r, sync=True)
        role = r.need("role")
        if role not in ROLES:
            raise ApiError(400, "Unknown role: " + role)
        fields = [f.strip() for f in r.get("fields", "").split(",") if f.strip()] or None
        if role != "goer":
            return [self.person_json(p, r.base, fields) for p in self.people.values() if role in p.get("roles", [])]
        goers = []
        for a in self.accounts.values():
            sessions = [sid for sid, status in a["schedule"].items() if status == "attending"]
            if sessions:
                person = self.person_json(a, r.base, fields)
                if fields is None or "sessions" in fields:
                    person["sessions"] = sessions
                goers.append(person)
        return goers

    # ---- schedule ------------------------------------------------------------------------------

    def all_sessions(self, r):
        self.check_access(r, sync=True)
        return [self.session_json(s, r.base) for s in self.sessions.values()]

    def my_sessions(self, r):
        self.check_access(r)
        account = self.account(r)
        if self.registration_required(account):
            raise ApiError(403, "Please complete your registration for this event.")
        return [{"id": sid, "userid": account["id"], "username": account["username"], "status": status,
                 "title": self.sessions[sid]["name"]} for sid, status in account["schedule"].items()]

    def add_session(self, r):
        self.check_access(r)
        account, session = self.account(r), self.session(r)
        if self.registration_required(account):
            raise ApiError(403, "Please complete your registration for this event.")
        if self.privacy["schedulefreeze"]:
            raise ApiError(400, "The schedule is frozen and can no longer be changed.")
        status = account["schedule"].get(session["id"])
        if status is None:
            capacity = session.get("capacity")
            if capacity is None or len(self.attending(session["id"])) < capacity:
                status = "attending"
            elif self.config["waitlist_enabled"]:
                status = "waitlisted"
                self.waitlist.append((session["id"], account["id"]))
            else:
                raise ApiError(400, "This session is full.")
            account["schedule"][session["id"]] = status
        return {"status": status}

    def remove_session(self, r):
        self.check_access(r)
        account, session = self.account(r), self.session(r)
        if self.privacy["schedulefreeze"]:
            raise ApiError(400, "The schedule is frozen and can no longer be changed.")
        if account["schedule"].pop(session["id"], None) == "attending":
            for sid, aid in list(self.waitlist):
                if sid == session["id"] and self.accounts[aid]["schedule"].get(sid) == "waitlisted":
                    self.accounts[aid]["schedule"][sid] = "attending"
                    self.waitlist.remove((sid, aid))
                    break
        return {"status": "not attending"}

    # ---- survey, notifications, registration, assets -------------------------------------------

    def get_survey(self, r):
        self.check_access(r)
        account, session = self.account(r), self.session(r)
        saved = self.surveys.get((account["id"], session["id"]), {})
        return {"renderstate": RENDER_DEFAULT if self.config["surveyenabled"] else RENDER_HIDDEN,
                "survey": [{"key": "intro", "value": "What did you think of %s?" % session["name"]},
                           {"name": "rating", "value": saved.get("rating", ""), "required": True},
                           {"name": "feedback", "value": saved.get("comment", ""),
                            "placeholder": "Tell us more (optional)", "required": False}]}

    def send_survey(self, r):
        self.check_access(r)
        account, session = self.account(r), self.session(r)
        if not self.config["surveyenabled"]:
            raise ApiError(400, "Feedback is closed for this event.")
        rating = r.get("rating")
        if rating not in RATINGS:
            raise ApiError(400, "Please choose a rating.")
        self.surveys[(account["id"], session["id"])] = {"rating": rating, "comment": r.get("comment") or ""}
        return {"status": "OK"}

    def notifications(self, r):
        self.check_access(r)
        items = sorted(self.event.get("notifications", []), key=lambda n: n["sent"], reverse=True)
        return [{"id": n["id"], "messageId": n["messageId"], "dateSent": str(self.secs(n["sent"])),
                 "title": n["title"], "body": n["body"]} for n in items]

    def registration_values(self, r):
        self.check_access(r)
        account = self.account(r)
        return [{"id": "%s-%s" % (account["id"], name), "name": name, "data": value}
                for name, value in account["registration"].items()]

    def save_registration(self, r):
        self.check_access(r)
        account = self.account(r)
        values = json_object(r.raw) or next(
            (o for vs in r.params.values() for v in vs if (o := json_object(v)) is not None), None)
        if values is None:
            raise ApiError(400, "Expected a JSON object of registration values.")
        fields = {f["name"]: f for f in self.config["registration_form"]["fields"]}
        for name, value in values.items():
            field, value = fields.get(name), str(value if value is not None else "").strip()
            if field is None:
                continue
            if field.get("length") and len(value) > field["length"]:
                raise ApiError(400, "%s is too long." % field["title"])
            if field["type"] == FIELD_EMAIL and value and "@" not in value:
                raise ApiError(400, "%s is not a valid e-mail address." % field["title"])
            account["registration"][name] = value
        return {"status": "OK"}

    def custom_page(self, r):
        self.check_access(r)
        page = self.event.get("custom_page")
        if not self.config["custom_page_enabled"] or not page:
            raise ApiError(400, "This event has no custom page.")
        return {"status": PAGE_CHANGED, "caption": page["caption"], "content": page["content"]}

    def geo_map(self, r):
        self.check_access(r)
        map_type = r.need("mapType")
        if not self.config["geo_map"]:
            raise ApiError(400, "This event has no map.")
        if map_type == MAP_SESSIONS:
            features = [(s["id"], self.venues[s["venue"]], s["name"]) for s in self.sessions.values()
                        if "lat" in self.venues.get(s.get("venue"), {})]
        elif map_type == MAP_VENUES:
            features = [(v["id"], v, v["address"]) for v in self.venues.values() if "lat" in v]
        else:
            raise ApiError(400, "Unknown map type: " + map_type)
        ev = self.event
        return {"features": [{"sessionId": fid, "properties": {"name": v["name"], "title": title},
                              "geometry": {"type": "Point", "coordinates": [v["lon"], v["lat"]]}}
                             for fid, v, title in features],
                "metaData": {"location": ev["location"], "center": ev["center"], "tz": ev["timezone"],
                             "tz_offset": float(ev["tz_offset"]), "status": ev.get("maps", {}).get("status", ""),
                             "starts": self.secs(ev["start"]), "ends": self.secs(ev["end"])}}

    # ---- static files (images, avatars, contact page) ------------------------------------------

    def static(self, path):
        """(bytes, content type) of a non-API path, or None."""
        if path.startswith("static/") and path[7:] in self.images:
            return self.images[path[7:]], "image/png"
        if path.startswith("avatars/") and path[8:] in self.avatars:
            return self.avatars[path[8:]]
        if path == "contact":
            c = self.event["contact"]
            html = "<html><body><h1>Contact %s</h1><p>%s: <a href=\"mailto:%s\">%s</a></p></body></html>" % (
                self.event["title"], c["name"], c["email"], c["email"])
            return html.encode(), "text/html; charset=utf-8"
        return None


class Handler(BaseHTTPRequestHandler):
    backend = None
    verbose = False

    def handle_any(self):
        r = Request(self)
        with self.backend.lock:
            route = self.backend.routes.get(r.path)
            try:
                if route is None:
                    found = self.backend.static(r.path)
                    if found is None:
                        raise ApiError(404, "Not found: /" + r.path)
                    return self.reply(200, *found)
                result = route(r)
                body = result if r.path == "api/site/map" else {"result": result}
                status = 200
            except ApiError as e:
                status, body = e.status, {"message": str(e)}
        self.reply(status, json.dumps(body).encode(), "application/json; charset=utf-8")

    def reply(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = do_PUT = do_DELETE = handle_any

    def log_message(self, fmt, *args):
        if self.verbose:
            super().log_message(fmt, *args)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the event's backend server.")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "sample_event.json"))
    parser.add_argument("-v", "--verbose", action="store_true", help="log every request to stderr")
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.backend = Backend(json.load(f))
    Handler.verbose = args.verbose
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://localhost:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
