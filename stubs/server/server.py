# Stands in for the rent-parking app's server and the map web API (under /map/), on 127.0.0.1.
import json, math, mimetypes, os, random, re, secrets, shutil, signal, sqlite3, sys, tempfile, threading, time
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
    SEED = json.load(f)
FILES = tempfile.mkdtemp(prefix='rentserver-')
LOCK = threading.Lock()
TOKENS = set()
PLACES = SEED['places']
CITY_CODES = {p['city']: p.get('city_code', 0) for p in PLACES if 'city_code' in p}
db = sqlite3.connect(':memory:', check_same_thread=False)
db.row_factory = sqlite3.Row
db.executescript('''
CREATE TABLE regions(id INTEGER PRIMARY KEY, name, code, parent_id);
CREATE TABLE users(id INTEGER PRIMARY KEY, type, openid, nick, name, avatar, phone, contacts, updatetime);
CREATE TABLE sessions(section PRIMARY KEY, user_id, deadline);
CREATE TABLE rents(id INTEGER PRIMARY KEY, userId, city_id, region_id, title, location, latitude, longitude,
  price1, area, type, tentweek, renttime, pics, "desc", contacts, phone, visitcount DEFAULT 0, createtime, updatetime);
CREATE TABLE marks(kind, user_id, rent_id, time, PRIMARY KEY(kind, user_id, rent_id));
CREATE TABLE sms(phone, code, time);
''')


class Fail(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


def now():
    return int(time.time() * 1000)


def q1(sql, args=()):
    return db.execute(sql, args).fetchone()


def qa(sql, args=()):
    return db.execute(sql, args).fetchall()


def insert(table, d):
    cols = ','.join('"%s"' % c for c in d)
    return db.execute('INSERT INTO %s(%s) VALUES(%s)' % (table, cols, ','.join('?' * len(d))), list(d.values())).lastrowid


def seed():
    t0 = now()
    db.executemany('INSERT INTO regions VALUES(?,?,?,?)', SEED['regions'])
    users = {}
    for u in SEED['users']:
        users[u['id']] = u
        insert('users', dict(u, updatetime=t0))
    for r in SEED['rents']:
        r = dict(r)
        u, t = users[r['userId']], t0 - r.pop('age_hours') * 3600000
        r.setdefault('contacts', u['contacts'])
        r.setdefault('phone', u['phone'])
        insert('rents', dict(r, pics=json.dumps(r['pics'], ensure_ascii=False), updatetime=t, createtime=t - 86400000))
    for key, kind in (('favorites', 'favorite'), ('history', 'history')):
        for i, (uid, rid) in enumerate(SEED[key]):
            db.execute('INSERT INTO marks VALUES(?,?,?,?)', (kind, uid, rid, t0 - i * 60000))


seed()
ROOT = q1('SELECT id FROM regions WHERE parent_id=0')[0]


def dist(a, b):
    """Great-circle metres between two (lat, lng) points."""
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6370996.81 * math.asin(min(1.0, math.sqrt(h)))


def point(coordinate):
    """"lng,lat" -> (lat, lng), or None."""
    try:
        lng, lat = (float(x) for x in str(coordinate).split(','))
        return lat, lng
    except ValueError:
        return None


def page(rows, b):
    size, idx = int(b.get('pageSize') or 20), max(int(b.get('pageIndex') or 0), 0)
    return rows[idx * size:(idx + 1) * size]


def rent_json(row, d=None):
    r = dict(row)
    pics = json.loads(r['pics'] or '[]')
    r.update(pics=pics, img=pics[0] if pics else '', coordinate='%s,%s' % (r['longitude'], r['latitude']),
             areaunit='㎡', unit1='元/月', unit2='', price2=0, state=0)
    if d is not None:
        r['distance'] = int(d)
    return r


def rent_id(b):
    rid = b.get('id') or b.get('rentId')
    if not rid:
        raise Fail(-1, '缺少出租信息id')
    return int(rid)


def get_rent(rid):
    row = q1('SELECT * FROM rents WHERE id=?', (rid,))
    if not row:
        raise Fail(-1, '出租信息不存在')
    return row


def user(b, need=True):
    """The sender's user id from userId + a live section; -205 when none is sent, -204 when expired."""
    uid, sec = b.get('userId'), b.get('section')
    if not uid or not sec:
        if need:
            raise Fail(-205, '请先登录')
        return None
    if not q1('SELECT 1 FROM sessions WHERE section=? AND user_id=? AND deadline>?', (sec, uid, now())):
        if need:
            raise Fail(-204, '登录已过期，请重新登录')
        return None
    return int(uid)


def region_list(b):
    frontier, out = [b.get('parentId') or ROOT], []
    for _ in range(max(int(b.get('level') or 1), 1)):
        rows = qa('SELECT id,name,code,parent_id FROM regions WHERE parent_id IN (%s) ORDER BY id'
                  % ','.join('?' * len(frontier)), frontier)
        out += [dict(r) for r in rows]
        frontier = [r['id'] for r in rows]
        if not frontier:
            break
    return {'root_id': ROOT, 'regions': out}


def rent_list(b):
    where, args = ['1=1'], []

    def cond(sql, *a):
        where.append(sql)
        args.extend(a)
    if b.get('city_id'):
        cond('city_id=?', b['city_id'])
    if b.get('region_id'):
        cond('region_id IN (WITH RECURSIVE s(id) AS (SELECT ? UNION SELECT r.id FROM regions r JOIN s ON r.parent_id=s.id)'
             ' SELECT id FROM s)', b['region_id'])
    for key, sql in (('minprice', 'price1>=?'), ('maxprice', 'price1<=?'), ('type', 'type=?'), ('minUpdateTime', 'updatetime>=?')):
        if b.get(key) is not None:
            cond(sql, b[key])
    kw = (b.get('keyword') or '').strip()
    if kw:
        cond('(instr(title,?) OR instr(location,?) OR instr("desc",?))', kw, kw, kw)
    rows = [(r, None) for r in qa('SELECT * FROM rents WHERE %s ORDER BY updatetime DESC, id DESC' % ' AND '.join(where), args)]
    here = point(b.get('coordinate')) if b.get('coordinate') else None
    if here:
        rows = [(r, dist(here, (r['latitude'], r['longitude']))) for r, _ in rows]
        if b.get('radius'):
            rows = [x for x in rows if x[1] <= b['radius']]
        rows.sort(key=lambda x: x[1])
    return {'rents': [rent_json(r, d) for r, d in page(rows, b)]}


def rent_detail(b):
    rid = rent_id(b)
    row = get_rent(rid)  # the count before this visit: the app shows it plus one
    db.execute('UPDATE rents SET visitcount=visitcount+1 WHERE id=?', (rid,))
    uid = user(b, False)
    if uid:
        db.execute('INSERT OR REPLACE INTO marks VALUES(?,?,?,?)', ('history', uid, rid, now()))
    return {'rent': rent_json(row)}


def publish(b):
    uid = user(b)
    f = {k: b.get(k) for k in ('title', 'type', 'city_id', 'region_id', 'location', 'contacts', 'phone', 'area',
                                'tentweek', 'renttime', 'desc')}
    f['price1'] = b.get('price')
    if b.get('pics') is not None:
        f['pics'] = json.dumps(b['pics'], ensure_ascii=False)
    p = point(b.get('coordinate'))
    if p:
        f['latitude'], f['longitude'] = p
    f = {k: v for k, v in f.items() if v is not None}
    f['updatetime'] = now()
    if b.get('id'):
        rid = int(b['id'])
        if get_rent(rid)['userId'] != uid:
            raise Fail(-1, '只能编辑自己发布的信息')
        db.execute('UPDATE rents SET %s WHERE id=?' % ','.join('"%s"=?' % k for k in f), [*f.values(), rid])
    else:
        f.setdefault('pics', '[]')
        rid = insert('rents', dict(f, userId=uid, createtime=f['updatetime'], visitcount=0))
    # The contact phone and name given on publishing become the account's.
    db.execute("UPDATE users SET phone=COALESCE(NULLIF(?,''),phone), contacts=COALESCE(NULLIF(?,''),contacts), updatetime=? "
               "WHERE id=?", (b.get('phone'), b.get('contacts'), now(), uid))
    return {'id': rid}


def is_mark(kind):
    return lambda b: {'isPositive': bool(q1('SELECT 1 FROM marks WHERE kind=? AND user_id=? AND rent_id=?',
                                            (kind, user(b), rent_id(b))))}


def add_mark(kind):
    def h(b):
        uid, rid = user(b), rent_id(b)
        get_rent(rid)
        db.execute('INSERT OR REPLACE INTO marks VALUES(?,?,?,?)', (kind, uid, rid, now()))
    return h


def delete_mark(kind):
    return lambda b: db.execute('DELETE FROM marks WHERE kind=? AND user_id=? AND rent_id=?', (kind, user(b), rent_id(b))) and None


def clear_marks(kind):
    return lambda b: db.execute('DELETE FROM marks WHERE kind=? AND user_id=?', (kind, user(b))) and None


def list_marks(kind):
    return lambda b: {'rents': [rent_json(r) for r in page(qa(
        'SELECT rents.* FROM marks JOIN rents ON rents.id=marks.rent_id WHERE kind=? AND user_id=? ORDER BY marks.time DESC',
        (kind, user(b))), b)]}


def published_list(b):
    return {'rents': [rent_json(r) for r in page(qa(
        'SELECT * FROM rents WHERE userId=? ORDER BY updatetime DESC, id DESC', (user(b),)), b)]}


def published_delete(b):
    uid, rid = user(b), rent_id(b)
    if get_rent(rid)['userId'] != uid:
        raise Fail(-1, '只能删除自己发布的信息')
    db.execute('DELETE FROM rents WHERE id=?', (rid,))
    db.execute('DELETE FROM marks WHERE rent_id=?', (rid,))


def published_is(b):
    uid, row = user(b), q1('SELECT userId FROM rents WHERE id=?', (rent_id(b),))
    return {'isPositive': bool(row) and row[0] == uid}


def user_json(uid, section):
    u = dict(q1('SELECT * FROM users WHERE id=?', (uid,)))
    u.update(section=section, deadline=q1('SELECT deadline FROM sessions WHERE section=?', (section,))[0])
    return u


def login_as(openid, kind, b):
    row = q1('SELECT id FROM users WHERE openid=? AND type=?', (openid, kind))
    uid = row[0] if row else insert('users', dict(
        type=kind, openid=openid, nick=b.get('nick') or '', name=b.get('name') or '', avatar=b.get('avatar') or '',
        phone='', contacts='', updatetime=now()))
    section = secrets.token_hex(16)
    db.execute('INSERT INTO sessions VALUES(?,?,?)', (section, uid, now() + 30 * 86400000))
    return user_json(uid, section)


def login(b):
    if b.get('type') != 1 or not b.get('openid'):
        raise Fail(-1, '不支持的登录方式')
    return login_as(b['openid'], 1, b)


def wechat_login(b):
    if not b.get('code'):
        raise Fail(-1, '微信授权失败')
    return login_as('wx:' + b['code'], 2, b)


def user_update(b):
    uid = user(b)
    for key in ('nick', 'avatar'):
        if b.get(key):
            db.execute('UPDATE users SET "%s"=?, updatetime=? WHERE id=?' % key, (b[key], now(), uid))


def logout(b):
    user(b)
    db.execute('DELETE FROM sessions WHERE section=?', (b['section'],))


def sms_send(b):
    phone = str(b.get('phone') or '')
    if not re.fullmatch(r'1\d{10}', phone):
        raise Fail(-1, '手机号码格式错误')
    db.execute('INSERT INTO sms VALUES(?,?,?)', (phone, '%06d' % random.randrange(10 ** 6), now()))


def sms_verify(b):
    row = q1('SELECT code FROM sms WHERE phone=? ORDER BY rowid DESC LIMIT 1', (str(b.get('phone') or ''),))
    if not row or row[0] != str(b.get('code') or '').strip():
        raise Fail(-1, '验证码错误')


def upload_token(b):
    user(b)
    token = secrets.token_hex(12)
    TOKENS.add(token)
    return {'uploadToken': token}


def upload(ctype, body, qs):
    msg = BytesParser(policy=policy.default).parsebytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
    fields, files = {}, []
    for part in (msg.iter_parts() if msg.is_multipart() else ()):
        data = part.get_payload(decode=True) or b''
        if part.get_filename():
            files.append((part.get_filename(), data))
        else:
            fields[part.get_param('name', header='content-disposition')] = data.decode('utf-8', 'replace').strip()
    if (fields.get('token') or qs.get('token')) not in TOKENS:
        raise Fail(-1, '上传凭证无效')
    if not files:
        raise Fail(-1, '没有上传文件')
    ext = os.path.splitext(files[0][0])[1].lower()
    rel = 'uploads/%s%s' % (secrets.token_hex(8), ext if re.fullmatch(r'\.[a-z0-9]{1,5}', ext) else '')
    os.makedirs(os.path.join(FILES, 'uploads'), exist_ok=True)
    with open(os.path.join(FILES, rel), 'wb') as out:
        out.write(files[0][1])
    return {'path': rel}


ROUTES = {
    'time': lambda b: {'time': now()}, 'region/list': region_list,
    'rent/list': rent_list, 'rent/detail': rent_detail, 'rent/publish': publish,
    'favorite/is': is_mark('favorite'), 'favorite/add': add_mark('favorite'), 'favorite/delete': delete_mark('favorite'),
    'favorite/clear': clear_marks('favorite'), 'favorite/list': list_marks('favorite'),
    'history/list': list_marks('history'), 'history/delete': delete_mark('history'), 'history/clear': clear_marks('history'),
    'published/list': published_list, 'published/delete': published_delete, 'published/is': published_is,
    'user/login': login, 'user/wechat_login': wechat_login, 'user/info': lambda b: user_json(user(b), b['section']),
    'user/update': user_update, 'user/logout': logout,
    'sms/send': sms_send, 'sms/verify': sms_verify, 'upload/token': upload_token,
}


# ---- map web API (Baidu-shaped replies) ----

def full_address(p):
    return p['province'] + ('' if p['city'] == p['province'] else p['city']) + p['district'] + p['street']


def map_ip(qs, client):
    ip = qs.get('ip') or client
    p = next((x for x in PLACES if x['name'] == SEED['ips'].get(ip)), None)
    if not p:
        return {'status': 2, 'message': 'ip[%s] loc failed' % ip}
    detail = {'province': p['province'], 'city': p['city'], 'city_code': CITY_CODES.get(p['city'], 0),
              'district': p['district'], 'street': p['street'], 'street_number': ''}
    return {'status': 0, 'address': 'CN|%s|%s|None|None|0|0' % (p['province'], p['city']),
            'content': {'address': full_address(p), 'address_detail': detail,
                        'point': {'x': '%.8f' % p['lng'], 'y': '%.8f' % p['lat']}}}


def poi(p, d, i):
    return {'name': p['name'], 'addr': p['district'] + p['street'], 'point': {'x': p['lng'], 'y': p['lat']},
            'distance': str(int(d)), 'direction': '', 'uid': 'poi%d' % i, 'tag': '地名', 'poiType': '地名',
            'tel': '', 'zip': '', 'cp': '', 'parent_poi': {'name': '', 'tag': '', 'addr': '', 'uid': '', 'direction': '',
                                                             'distance': '', 'point': {'x': 0.0, 'y': 0.0}}}


def map_geocoder(qs):
    if qs.get('location'):
        lat, lng = (float(x) for x in qs['location'].split(','))
        near = sorted(((dist((lat, lng), (p['lat'], p['lng'])), i, p) for i, p in enumerate(PLACES)), key=lambda x: x[0])
        pois = [x for x in near if x[2]['street'] and x[0] <= 5000]
        d, _, p = (pois or near)[0]
        code = q1('SELECT code FROM regions WHERE name=? ORDER BY id DESC', (p['district'] or p['city'],))
        comp = {'country': '中国', 'country_code': 0, 'country_code_iso': 'CHN', 'country_code_iso2': 'CN',
                'province': p['province'], 'city': p['city'], 'city_level': 2, 'district': p['district'], 'town': '',
                'adcode': code[0] if code else '0', 'street': p['street'], 'street_number': '', 'direction': '', 'distance': ''}
        return {'status': 0, 'result': {
            'location': {'lat': lat, 'lng': lng}, 'formatted_address': full_address(p), 'business': '',
            'addressComponent': comp, 'pois': [poi(x[2], x[0], x[1]) for x in pois[:10]],
            'sematic_description': '%s附近%d米' % (p['name'], d), 'cityCode': CITY_CODES.get(p['city'], 0)}}
    a = (qs.get('address') or '').strip()
    # exact name, else the longest name the address holds, else a city (then the shortest name) holding it
    found = [p for p in PLACES if p['name'] == a] or \
        sorted((p for p in PLACES if a and p['name'] in a), key=lambda p: -len(p['name'])) or \
        sorted((p for p in PLACES if a and a in p['name']), key=lambda p: (bool(p['street']), len(p['name'])))
    if not found:
        return {'status': 1, 'msg': '无相关结果', 'results': []}
    p = found[0]
    return {'status': 0, 'result': {'location': {'lng': p['lng'], 'lat': p['lat']}, 'precise': 1 if p['street'] else 0,
                                    'confidence': 80 if p['street'] else 20, 'comprehension': 100,
                                    'level': '道路' if p['street'] else '城市'}}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, data, status=200, ctype='application/json; charset=utf-8'):
        if not isinstance(data, bytes):
            data = json.dumps(data, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        url = urlsplit(self.path)
        path, qs = url.path.strip('/'), {k: v[-1] for k, v in parse_qs(url.query).items()}
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if path != 'upload' and path not in ROUTES:
            return self.reply({'errorCode': -404, 'errorMsg': '未知接口 ' + path}, 404)
        try:
            with LOCK:
                if path == 'upload':
                    out = upload(self.headers.get('Content-Type', ''), body, qs)
                else:
                    req = json.loads(body or b'{}')
                    out = ROUTES[path](req if isinstance(req, dict) else {})
        except Fail as e:
            out = {'errorCode': e.code, 'errorMsg': e.msg}
        except (ValueError, TypeError, KeyError) as e:
            out = {'errorCode': -1, 'errorMsg': '请求错误: %s' % e}
        self.reply({'errorCode': 0, 'errorMsg': '', **(out or {})})

    def do_GET(self):
        url = urlsplit(self.path)
        path, qs = url.path.strip('/'), {k: v[-1] for k, v in parse_qs(url.query).items()}
        with LOCK:
            if path == 'map/location/ip':
                return self.reply(map_ip(qs, self.client_address[0]))
            if path.rstrip('/') == 'map/geocoder/v2':
                try:
                    return self.reply(map_geocoder(qs))
                except ValueError:
                    return self.reply({'status': 2, 'msg': 'Request Parameter Error'})
            if path == 'sms/outbox':
                return self.reply({'codes': [r[0] for r in qa('SELECT code FROM sms WHERE phone=? ORDER BY rowid',
                                                               (qs.get('phone', ''),))]})
        if path.startswith('files/'):
            full = os.path.normpath(os.path.join(FILES, unquote(path[6:])))
            if full.startswith(FILES + os.sep) and os.path.isfile(full):
                with open(full, 'rb') as f:
                    return self.reply(f.read(), ctype=mimetypes.guess_type(full)[0] or 'application/octet-stream')
        self.reply({'errorCode': -404, 'errorMsg': '未找到 ' + path}, 404)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    print('server ready on %d' % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(FILES, ignore_errors=True)
