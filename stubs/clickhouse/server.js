// Stand-in for a ClickHouse server, for local runs and tests only: no ClickHouse server can be
// installed on these machines. It speaks the part of ClickHouse's HTTP interface that client-v2
// and jdbc-v2 use (SQL from the body or the `query` parameter, param_NAME bindings, database and
// format headers, insert bodies, compress=1 answers, errors, /ping) and runs every statement in
// the embedded ClickHouse engine of the npm package chdb, one statement at a time on one session.
'use strict';

const fs = require('fs');
const http = require('http');
const os = require('os');
const path = require('path');
const { Session } = require('chdb');

const HOST = process.env.CLICKHOUSE_HOST || '127.0.0.1';
const PORT = Number(process.env.CLICKHOUSE_PORT || 8123);
const DATA_DIR = path.resolve(process.env.CLICKHOUSE_DATA || path.join(__dirname, 'data'));
const BLOCK_SIZE = 1 << 20;

// ---- CityHash128, version 1.0.2: the checksum of ClickHouse's compressed blocks ----
const M64 = (1n << 64n) - 1n;
const k0 = 0xc3a5c85c97cb3127n;
const k1 = 0xb492b66fbe98f273n;
const k2 = 0x9ae16a3b2f90404fn;
const k3 = 0xc949d7c7509e6557n;
const kMul = 0x9ddfea08eb382d69n;

const mul = (a, b) => (a * b) & M64;
const add = (...xs) => xs.reduce((s, x) => s + x, 0n) & M64;
const rotate = (v, s) => (s === 0 ? v : ((v >> BigInt(s)) | (v << BigInt(64 - s))) & M64);
const shiftMix = (v) => v ^ (v >> 47n);
const fetch64 = (b, i) => b.readBigUInt64LE(i);
const fetch32 = (b, i) => BigInt(b.readUInt32LE(i));

function hashLen16(u, v) {
    let a = mul(u ^ v, kMul);
    a ^= a >> 47n;
    let b = mul(v ^ a, kMul);
    b ^= b >> 47n;
    return mul(b, kMul);
}

function hashLen0to16(b, s, len) {
    if (len > 8) {
        const x = fetch64(b, s);
        const y = fetch64(b, s + len - 8);
        return hashLen16(x, rotate(add(y, BigInt(len)), len)) ^ y;
    }
    if (len >= 4) {
        return hashLen16(add(BigInt(len), fetch32(b, s) << 3n), fetch32(b, s + len - 4));
    }
    if (len > 0) {
        const y = BigInt(b[s]) + (BigInt(b[s + (len >> 1)]) << 8n);
        const z = BigInt(len) + (BigInt(b[s + len - 1]) << 2n);
        return mul(shiftMix(mul(y, k2) ^ mul(z, k3)), k2);
    }
    return k2;
}

function weakHashLen32WithSeeds(b, s, a, c) {
    const w = fetch64(b, s), x = fetch64(b, s + 8), y = fetch64(b, s + 16), z = fetch64(b, s + 24);
    a = add(a, w);
    c = rotate(add(c, a, z), 21);
    const d = a;
    a = add(a, x, y);
    c = add(c, rotate(a, 44));
    return [add(a, z), add(c, d)];
}

function cityMurmur(b, s, len, lo, hi) {
    let a = lo, c2 = hi, c, d;
    let l = len - 16;
    if (l <= 0) {
        a = mul(shiftMix(mul(a, k1)), k1);
        c = add(mul(c2, k1), hashLen0to16(b, s, len));
        d = shiftMix(add(a, len >= 8 ? fetch64(b, s) : c));
    } else {
        c = hashLen16(add(fetch64(b, s + len - 8), k1), a);
        d = hashLen16(add(c2, BigInt(len)), add(c, fetch64(b, s + len - 16)));
        a = add(a, d);
        do {
            a ^= mul(shiftMix(mul(fetch64(b, s), k1)), k1);
            a = mul(a, k1);
            c2 ^= a;
            c ^= mul(shiftMix(mul(fetch64(b, s + 8), k1)), k1);
            c = mul(c, k1);
            d ^= c;
            s += 16;
            l -= 16;
        } while (l > 0);
    }
    a = hashLen16(a, c);
    c2 = hashLen16(d, c2);
    return [a ^ c2, hashLen16(c2, a)];
}

function cityHash128WithSeed(b, s, len, lo, hi) {
    if (len < 128) {
        return cityMurmur(b, s, len, lo, hi);
    }
    let x = lo, y = hi, z = mul(BigInt(len), k1);
    let v0 = add(mul(rotate(y ^ k1, 49), k1), fetch64(b, s));
    let v1 = add(mul(rotate(v0, 42), k1), fetch64(b, s + 8));
    let w0 = add(mul(rotate(add(y, z), 35), k1), x);
    let w1 = mul(rotate(add(x, fetch64(b, s + 88)), 53), k1);
    do {
        for (let half = 0; half < 2; half++) {
            x = mul(rotate(add(x, y, v0, fetch64(b, s + 16)), 37), k1);
            y = mul(rotate(add(y, v1, fetch64(b, s + 48)), 42), k1);
            x ^= w1;
            y ^= v0;
            z = rotate(z ^ w0, 33);
            [v0, v1] = weakHashLen32WithSeeds(b, s, mul(v1, k1), add(x, w0));
            [w0, w1] = weakHashLen32WithSeeds(b, s + 32, add(z, w1), y);
            [z, x] = [x, z];
            s += 64;
        }
        len -= 128;
    } while (len >= 128);
    y = add(y, mul(rotate(w0, 37), k0), z);
    x = add(x, mul(rotate(add(v0, z), 49), k0));
    for (let done = 0; done < len;) {
        done += 32;
        y = add(mul(rotate((y - x) & M64, 42), k0), v1);
        w0 = add(w0, fetch64(b, s + len - done + 16));
        x = add(mul(rotate(x, 49), k0), w0);
        w0 = add(w0, v0);
        [v0, v1] = weakHashLen32WithSeeds(b, s + len - done, v0, v1);
    }
    x = hashLen16(x, v0);
    y = hashLen16(y, w0);
    return [add(hashLen16(add(x, v1), w1), y), hashLen16(add(x, w1), add(y, v1))];
}

function cityHash128(b) {
    const len = b.length;
    if (len >= 16) {
        return cityHash128WithSeed(b, 16, len - 16, fetch64(b, 0) ^ k3, fetch64(b, 8));
    }
    if (len >= 8) {
        return cityHash128WithSeed(b, 0, 0, fetch64(b, 0) ^ mul(BigInt(len), k0), fetch64(b, len - 8) ^ k1);
    }
    return cityHash128WithSeed(b, 0, len, k0, k1);
}

// ---- compress=1: checksum, method 0x82 (LZ4), sizes, then an LZ4 block made of one literal run ----
function lz4LiteralBlock(data) {
    const head = [];
    if (data.length < 15) {
        head.push(data.length << 4);
    } else {
        head.push(0xf0);
        let n = data.length - 15;
        for (; n >= 255; n -= 255) head.push(255);
        head.push(n);
    }
    return Buffer.concat([Buffer.from(head), data]);
}

function compressBlocks(data) {
    const out = [];
    for (let off = 0; off < data.length; off += BLOCK_SIZE) {
        const raw = data.subarray(off, off + BLOCK_SIZE);
        const lz4 = lz4LiteralBlock(raw);
        const block = Buffer.alloc(9 + lz4.length);
        block[0] = 0x82;
        block.writeUInt32LE(block.length, 1);
        block.writeUInt32LE(raw.length, 5);
        lz4.copy(block, 9);
        const [lo, hi] = cityHash128(block);
        const sum = Buffer.alloc(16);
        sum.writeBigUInt64LE(lo, 0);
        sum.writeBigUInt64LE(hi, 8);
        out.push(sum, block);
    }
    return Buffer.concat(out);
}

// ---- statements ----
let session;
let queue = Promise.resolve();

/** Runs the jobs one at a time: the session has one connection. */
function serial(job) {
    const result = queue.then(job, job);
    queue = result.catch(() => {});
    return result;
}

/** A param_ value is written in ClickHouse's escaped text form; chdb escapes it again. */
function unescapeParam(value) {
    const map = { b: '\b', f: '\f', r: '\r', n: '\n', t: '\t', 0: '\0' };
    return value.replace(/\\([\s\S])/g, (m, c) => (c in map ? map[c] : c));
}

/** Splits a request into its SQL and, for an INSERT ... FORMAT, the rows that follow it. */
function splitRequest(queryParam, body) {
    if (queryParam) {
        if (body.length && /\bFORMAT\s+\w+\s*$/i.test(queryParam) && /^\s*INSERT\b/i.test(queryParam)) {
            return { sql: queryParam, rows: body };
        }
        return { sql: body.length ? `${queryParam}\n${body.toString('utf8')}` : queryParam, rows: null };
    }
    // The data starts after the first newline that follows the format name.
    const head = /^\s*INSERT\s[\s\S]*?\bFORMAT\s+\w+[ \t]*\r?\n?/i.exec(body.toString('latin1'));
    if (head) {
        return { sql: body.subarray(0, head[0].length).toString('utf8'), rows: body.subarray(head[0].length) };
    }
    return { sql: body.toString('utf8'), rows: null };
}

async function execute({ sql, rows, database, format, params }) {
    await session.queryAsync(`USE \`${database.replace(/`/g, '``')}\``);
    if (rows) {
        if (!rows.length) {
            return Buffer.alloc(0);
        }
        const file = path.join(os.tmpdir(), `clickhouse-stand-in-${process.pid}-${Date.now()}.bin`);
        fs.writeFileSync(file, rows);
        try {
            await session.queryAsync(sql.trim().replace(/\bFORMAT\s+(\w+)\s*$/i, `FROM INFILE '${file}' FORMAT $1`));
        } finally {
            fs.rmSync(file, { force: true });
        }
        return Buffer.alloc(0);
    }
    const result = Object.keys(params).length
        ? await session.queryBindAsync(sql, params, { format })
        : await session.queryAsync(sql, { format });
    return Buffer.from(result.bytes());
}

async function handle(req, body) {
    const url = new URL(req.url, 'http://localhost');
    if (url.pathname === '/ping') {
        return { status: 200, headers: {}, body: Buffer.from('Ok.\n') };
    }
    const q = url.searchParams;
    const { sql, rows } = splitRequest(q.get('query'), body);
    const params = {};
    for (const [key, value] of q) {
        if (key.startsWith('param_')) params[key.slice(6)] = unescapeParam(value);
    }
    const named = !rows && /\bFORMAT\s+(\w+)\s*;?\s*$/i.exec(sql);
    const format = named ? named[1] : req.headers['x-clickhouse-format'] || q.get('default_format') || 'TabSeparated';
    const database = req.headers['x-clickhouse-database'] || q.get('database') || 'default';
    const headers = { 'X-ClickHouse-Format': format, 'X-ClickHouse-Timezone': serverTimezone };
    if (q.get('query_id')) headers['X-ClickHouse-Query-Id'] = q.get('query_id');
    try {
        const out = await serial(() => execute({ sql, rows, database, format, params }));
        return { status: 200, headers, body: q.get('compress') === '1' ? compressBlocks(out) : out };
    } catch (e) {
        const message = String(e && e.message ? e.message : e);
        const code = (e && e.clickhouseCode) || Number((/Code: (\d+)/.exec(message) || [])[1] || 1000);
        const text = message.startsWith('Code:') ? message : `Code: ${code}. DB::Exception: ${message}`;
        return { status: 500, headers: { 'X-ClickHouse-Exception-Code': String(code) }, body: Buffer.from(`${text}\n`) };
    }
}

let serverTimezone = 'UTC';

async function main() {
    session = new Session(DATA_DIR);
    serverTimezone = (await session.queryAsync('SELECT timezone()', { format: 'TabSeparated' })).text().trim();
    http.createServer((req, res) => {
        const chunks = [];
        req.on('data', (chunk) => chunks.push(chunk));
        req.on('end', () => {
            handle(req, Buffer.concat(chunks)).then(({ status, headers, body }) => {
                res.writeHead(status, { 'Content-Type': 'text/plain; charset=UTF-8', ...headers });
                res.end(body);
            });
        });
    }).listen(PORT, HOST, () => console.log(`ClickHouse stand-in on http://${HOST}:${PORT}, data in ${DATA_DIR}`));
}

main();
