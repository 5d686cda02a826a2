#!/usr/bin/env python3
"""Stand-in for the more-apps server (stubs/, see README): serves GET /videogo.php on this machine
with the JSON list in a data file, read again for every request.

    python3 stubs/moreapps-server.py [PORT] [DATA_FILE]     (defaults: 8765, stubs/moreapps.json)
"""
import http.server
import os
import sys

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "moreapps.json")


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path.split("?")[0] != "/videogo.php":
            self.send_error(404)
            return
        with open(DATA, "rb") as data:
            body = data.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


http.server.ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
