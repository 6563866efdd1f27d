#!/usr/bin/env python3
"""Stand-in for the launcher's backend server (Canstant.base_url), which can't be had here.

It answers the three calls the app makes from data.json beside it, read anew on each request,
keeps each posted click record in used_log.txt, and serves the files that data names from this
folder, with addresses that point back at this server.
Start: python3 stubs/backend/server.py [port]   (default 8080, on 127.0.0.1)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080


class Handler(BaseHTTPRequestHandler):
    def reply(self, body, content_type="application/json; charset=utf-8"):
        if isinstance(body, dict):
            body = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def file_url(self, name):
        return name and "http://%s/files/%s" % (self.headers["Host"], name)

    def do_GET(self):
        with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
            data = json.load(f)
        path = unquote(self.path.split("?")[0])
        if path.startswith("/admin/channelImg/getChannelCode/"):
            channel = data["channels"].get(path.rsplit("/", 1)[1])
            if channel is None:
                return self.reply({"status": 404, "msg": "unknown channel"})
            self.reply({"status": 200, "data": {"imgUrl": self.file_url(channel["imgUrl"]),
                                                "appName": channel["appName"]}})
        elif path == "/appVersion/getKukaVersion/tvDesktop":
            version = dict(data["version"], apkUrl=self.file_url(data["version"]["apkUrl"]))
            self.reply({"status": 200, "data": version})
        elif path.startswith("/files/") and os.path.isfile(os.path.join(HERE, os.path.basename(path))):
            with open(os.path.join(HERE, os.path.basename(path)), "rb") as f:
                self.reply(f.read(), "application/octet-stream")
        else:
            self.send_error(404)

    def do_POST(self):
        if self.path != "/api/hotel/addUsedLog":
            return self.send_error(404)
        posted = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        record = json.dumps({k: posted.get(k) for k in ("channelCode", "deviceMark", "appName", "appType")},
                            ensure_ascii=False)
        print("addUsedLog", record, flush=True)
        with open(os.path.join(HERE, "used_log.txt"), "a", encoding="utf-8") as f:
            f.write(record + "\n")
        self.reply({"status": 200, "msg": "ok"})


print("backend stand-in on http://127.0.0.1:%d" % PORT, flush=True)
ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
