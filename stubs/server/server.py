#!/usr/bin/env python3
"""Stand-in for the app's two web services (see README), on this machine's loopback.

getICs?v=N answers "0" when N is the data's VersionCode or newer, else the JSON object
{VersionCode, DataLength, Data} built from ics.json. other-apps answers apps.txt's entries
name##iconUrl##packageId joined by $$, the icon URLs pointing at this server's icons/.
Requests are matched by the last part of their path, so any host and folder reach them.

Usage: python3 server.py [port]   (port 8765 by default, 0 for a free one; the first line
printed is the address it listens on)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def ics_answer(query):
    with open(os.path.join(HERE, "ics.json"), encoding="utf-8") as f:
        ics = json.load(f)
    try:
        v = int(query.get("v", ["0"])[0])
    except ValueError:
        v = 0
    if v >= ics["VersionCode"]:
        return "0"
    return json.dumps({"VersionCode": ics["VersionCode"], "DataLength": len(ics["Data"]), "Data": ics["Data"]})


def apps_answer(host):
    with open(os.path.join(HERE, "apps.txt"), encoding="utf-8") as f:
        apps = [line.strip().split("##") for line in f if line.strip() and not line.startswith("#")]
    return "$$".join("%s##http://%s/icons/%s##%s" % (name, host, icon, package) for name, icon, package in apps)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        name = url.path.rsplit("/", 1)[-1]
        if name == "getICs":
            self.send(ics_answer(parse_qs(url.query)).encode(), "application/json")
        elif name == "other-apps":
            self.send(apps_answer(self.headers["Host"]).encode(), "text/plain")
        elif url.path.startswith("/icons/") and os.path.isfile(os.path.join(HERE, "icons", name)):
            with open(os.path.join(HERE, "icons", name), "rb") as f:
                self.send(f.read(), "image/png")
        else:
            self.send_error(404)

    def send(self, body, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler)
    print("http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
