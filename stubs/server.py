#!/usr/bin/env python3
"""Stand-in for the app's two servers, reached through the JVM's HTTP proxy setting:

content.example  serves the files under stubs/content/ by their URL path; a request for
                 /android/andw<N>.zip is answered with a zip of the folder android/andw<N>/
                 (404 when there is none); .apk files go out as Android package downloads.
weibo.com        /examplekids is answered with stubs/weibo.htm, a stand-in for that outside page.
api.example      /api.aspx is a small working account store answering in the "rst: N" line form:
                 func=3 register, func=1 login, func=5 read and func=6 write a value of the
                 account, func=14 order state, func=7001 pay report, func=openlog open-app record.
                 /stub/openlog lists the open-app records (for the tests).
Usage: python3 stubs/server.py [port]   (default 8765, or $STUB_PORT)
"""
import hashlib, io, os, sys, threading, uuid, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
CONTENT = os.path.join(HERE, 'content')
WEIBO = os.path.join(HERE, 'weibo.htm')
lock = threading.Lock()
accounts = {}    # phone -> {'pw': md5 of password, 'values': {name: value}}
sessions = {}    # session -> phone
orders_done = set()
openlog = []


def md5(s):
    return hashlib.md5(s.encode('utf-8')).hexdigest()


def zip_folder(folder, prefix):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        for base, _, files in sorted(os.walk(folder)):
            for f in sorted(files):
                full = os.path.join(base, f)
                z.write(full, prefix + '/' + os.path.relpath(full, folder))
    return buf.getvalue()


def api(q):
    g = lambda k: q.get(k, [''])[0]
    func = g('func')
    with lock:
        if func == '3':
            if not g('un') or g('un') in accounts:
                return 'rst: 5'
            accounts[g('un')] = {'pw': md5(g('ps')), 'values': {}}
            se = uuid.uuid4().hex
            sessions[se] = g('un')
            return 'rst: 0\nsession: ' + se
        if func == '1':
            acc = accounts.get(g('un'))
            if acc is None or acc['pw'] != g('ps'):
                return 'rst: 2'
            se = uuid.uuid4().hex
            sessions[se] = g('un')
            return 'rst: 0\nsession: ' + se
        if func in ('5', '6', '14'):
            phone = sessions.get(g('se'))
            if phone is None:
                return 'rst: 3'
            values = accounts[phone]['values']
            if func == '5':
                return 'rst: 0\nvalue: ' + values.get(g('vn'), '')
            if func == '6':
                values[g('vn')] = g('vv')
                return 'rst: 0'
            return 'rst: 0\ndone: ' + ('1' if g('od') in orders_done else '0')
        if func == '7001':
            orders_done.add(g('order'))
            return 'rst: 0'
        if func == 'openlog':
            openlog.append(g('mac') + ' ' + g('pkg'))
            return 'rst: 0'
    return 'rst: 9'


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        host = url.hostname or (self.headers.get('Host') or '').split(':')[0]
        body, ctype = None, 'text/plain; charset=utf-8'
        if host == 'api.example' and url.path == '/api.aspx':
            body = api(parse_qs(url.query, keep_blank_values=True)).encode('utf-8')
        elif host == 'api.example' and url.path == '/stub/openlog':
            with lock:
                body = '\n'.join(openlog).encode('utf-8')
        elif host == 'weibo.com' and url.path == '/examplekids':
            body, ctype = open(WEIBO, 'rb').read(), 'text/html; charset=utf-8'
        elif host == 'content.example':
            path = os.path.normpath(os.path.join(CONTENT, url.path.lstrip('/')))
            name = os.path.basename(path)
            if path.startswith(CONTENT) and os.path.isfile(path):
                body = open(path, 'rb').read()
                if name.endswith('.htm'):
                    ctype = 'text/html; charset=utf-8'
                elif name.endswith('.apk'):
                    ctype = 'application/vnd.android.package-archive'
            elif name.endswith('.zip') and os.path.isdir(path[:-4]):
                body, ctype = zip_folder(path[:-4], name[:-4]), 'application/zip'
        if body is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write('stub: ' + (fmt % args) + '\n')


if __name__ == '__main__':
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('STUB_PORT', '8765'))
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
