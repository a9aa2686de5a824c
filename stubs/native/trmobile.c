/* Stand-in for the native private-zone library "trmobile" behind
 * com.jalbero.mobileplatform.PrivacyZone.PrivacyZone: the zone is a plain directory (the home path),
 * its files are ordinary files, and the config file holds the zone password as plain text. The zone folder
 * keeps a check value of its password (CHECK), which every open verifies. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/stat.h>

#define FN(name) Java_com_jalbero_mobileplatform_PrivacyZone_PrivacyZone_##name
#define OK 0
#define FAIL (-1)

#define CHECK ".trmobile.chk"

typedef struct { char home[4096]; } zone;
typedef struct { char path[4096]; } node;

static void str(JNIEnv *env, jstring s, char *out, size_t n) {
    out[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, 0);
    snprintf(out, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* home + "/" + path, without doubling the slash */
static void join(const char *home, const char *path, char *out, size_t n) {
    snprintf(out, n, "%s%s%s", home, path[0] == '/' ? "" : "/", path);
}

/* A zone path, or a path on disk already inside the zone (callers pass either), as a path on disk. */
static void ondisk(jlong fs, JNIEnv *env, jstring s, char *out, size_t n) {
    char p[4096];
    str(env, s, p, sizeof p);
    const char *h = ((zone *) (intptr_t) fs)->home;
    size_t k = strlen(h);
    if (strncmp(p, h, k) == 0 && (p[k] == '/' || p[k] == 0)) snprintf(out, n, "%s", p);
    else join(h, p, out, n);
}

static int readfile(const char *path, char *buf, size_t n) {
    FILE *f = fopen(path, "rb");
    if (!f) return FAIL;
    size_t r = fread(buf, 1, n - 1, f);
    buf[r] = 0;
    fclose(f);
    return OK;
}

static int writefile(const char *path, const char *text) {
    FILE *f = fopen(path, "wb");
    if (!f) return FAIL;
    fputs(text, f);
    fclose(f);
    return OK;
}

/* The check value of a password: FNV-1a 64 in hex. */
static void checkvalue(const char *pwd, char *out, size_t n) {
    unsigned long long h = 14695981039346656037ULL;
    for (; *pwd; pwd++) h = (h ^ (unsigned char) *pwd) * 1099511628211ULL;
    snprintf(out, n, "%016llx", h);
}

/* Writes the check value of pwd into the zone folder home. */
static int writecheck(const char *home, const char *pwd) {
    char path[4200], v[32];
    join(home, CHECK, path, sizeof path);
    checkvalue(pwd, v, sizeof v);
    return writefile(path, v);
}

static int copy(const char *src, const char *dst) {
    FILE *in = fopen(src, "rb");
    if (!in) return FAIL;
    FILE *out = fopen(dst, "wb");
    if (!out) { fclose(in); return FAIL; }
    char buf[65536];
    size_t r;
    while ((r = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, r, out);
    fclose(in);
    return fclose(out) == 0 ? OK : FAIL;
}

JNIEXPORT jint JNICALL FN(jniSuccess)(JNIEnv *env, jclass c) { return OK; }
JNIEXPORT jint JNICALL FN(jniFailure)(JNIEnv *env, jclass c) { return FAIL; }

/* Makes the zone directory, its config (.encfs6.xml holding the password) and its check value inside it. */
JNIEXPORT jint JNICALL FN(jniCreate)(JNIEnv *env, jclass c, jstring home, jstring pwd, jint level) {
    char h[4096], p[1024], cfg[4200];
    str(env, home, h, sizeof h);
    str(env, pwd, p, sizeof p);
    mkdir(h, 0700);
    join(h, ".encfs6.xml", cfg, sizeof cfg);
    return writefile(cfg, p) == OK ? writecheck(h, p) : FAIL;
}

/* Opens the zone when the zone folder's check value is this password's and, given a config path (the SDK's
 * FileSystem gives none), the config file holds this password; 0 otherwise. */
JNIEXPORT jlong JNICALL FN(jniInit)(JNIEnv *env, jclass c, jstring home, jstring pwd, jboolean create, jstring cfgPath) {
    char h[4096], p[1024], cfg[4096], stored[1024], chk[4200], v[32];
    str(env, home, h, sizeof h);
    str(env, pwd, p, sizeof p);
    str(env, cfgPath, cfg, sizeof cfg);
    if (cfg[0] && (readfile(cfg, stored, sizeof stored) != OK || strcmp(stored, p) != 0)) return 0;
    join(h, CHECK, chk, sizeof chk);
    checkvalue(p, v, sizeof v);
    if (readfile(chk, stored, sizeof stored) != OK || strcmp(stored, v) != 0) return 0;
    zone *z = calloc(1, sizeof(zone));
    snprintf(z->home, sizeof z->home, "%s", h);
    return (jlong) (intptr_t) z;
}

JNIEXPORT jint JNICALL FN(freeFS)(JNIEnv *env, jclass c, jlong fs) {
    free((void *) (intptr_t) fs);
    return OK;
}

/* The zone's config (rootPath/.encfs6.xml) and check value are re-keyed from the current to the new
 * password; callers pass (root, current, new). */
JNIEXPORT jint JNICALL FN(jniChangePwd)(JNIEnv *env, jclass c, jstring root, jstring current, jstring next) {
    char h[4096], cur[1024], nw[1024], cfg[4200], stored[1024];
    str(env, root, h, sizeof h);
    str(env, current, cur, sizeof cur);
    str(env, next, nw, sizeof nw);
    join(h, ".encfs6.xml", cfg, sizeof cfg);
    if (readfile(cfg, stored, sizeof stored) != OK || strcmp(stored, cur) != 0) return FAIL;
    return writefile(cfg, nw) == OK ? writecheck(h, nw) : FAIL;
}

/* Zone path -> path on disk. */
JNIEXPORT jstring JNICALL FN(jniEncode)(JNIEnv *env, jclass c, jlong fs, jstring path) {
    char p[4096], out[8200];
    str(env, path, p, sizeof p);
    join(((zone *) (intptr_t) fs)->home, p, out, sizeof out);
    return (*env)->NewStringUTF(env, out);
}

/* Path on disk -> zone path ("/" for the home itself); other paths come back unchanged, the check value's
 * file as "" (no zone entry). */
JNIEXPORT jstring JNICALL FN(jniDecode)(JNIEnv *env, jclass c, jlong fs, jstring path) {
    char p[4096];
    str(env, path, p, sizeof p);
    const char *b = strrchr(p, '/');
    if (strcmp(b ? b + 1 : p, CHECK) == 0) return (*env)->NewStringUTF(env, "");
    const char *h = ((zone *) (intptr_t) fs)->home;
    size_t n = strlen(h);
    if (strncmp(p, h, n) == 0 && (p[n] == '/' || p[n] == 0)) {
        return (*env)->NewStringUTF(env, p[n] ? p + n : "/");
    }
    return (*env)->NewStringUTF(env, p);
}

/* Renames zone path `from` to `to` (callers pass old, new). */
JNIEXPORT jint JNICALL FN(jniRename)(JNIEnv *env, jclass c, jlong fs, jstring from, jstring to) {
    char pa[8200], pb[8200];
    ondisk(fs, env, from, pa, sizeof pa);
    ondisk(fs, env, to, pb, sizeof pb);
    return rename(pa, pb) == 0 ? OK : FAIL;
}

/* Brings the outside file src into the zone at dst. */
JNIEXPORT jint JNICALL FN(jniEncryptFile)(JNIEnv *env, jclass c, jlong fs, jstring src, jstring dst) {
    char a[4096], b[8200];
    str(env, src, a, sizeof a);
    ondisk(fs, env, dst, b, sizeof b);
    return copy(a, b);
}

/* Takes the zone file src out to the outside path dst. */
JNIEXPORT jint JNICALL FN(jniDecryptFile)(JNIEnv *env, jclass c, jlong fs, jstring src, jstring dst) {
    char a[8200], b[4096];
    ondisk(fs, env, src, a, sizeof a);
    str(env, dst, b, sizeof b);
    return copy(a, b);
}

/* Node of a zone path; 0 when the zone is not open. */
JNIEXPORT jlong JNICALL FN(jniGetNode)(JNIEnv *env, jclass c, jlong fs, jstring path) {
    if (!fs) return 0;
    node *n = calloc(1, sizeof(node));
    ondisk(fs, env, path, n->path, sizeof n->path);
    return (jlong) (intptr_t) n;
}

JNIEXPORT jint JNICALL FN(freeNode)(JNIEnv *env, jclass c, jlong nd) {
    free((void *) (intptr_t) nd);
    return OK;
}

JNIEXPORT jlong JNICALL FN(jniGetsize)(JNIEnv *env, jclass c, jlong fs, jlong nd) {
    struct stat st;
    return stat(((node *) (intptr_t) nd)->path, &st) == 0 ? (jlong) st.st_size : 0;
}

/* Opens the node's file for reading and writing (created if missing); callers pass the node. */
JNIEXPORT jint JNICALL FN(jniOpen)(JNIEnv *env, jclass c, jlong nd, jint flags) {
    return open(((node *) (intptr_t) nd)->path, O_RDWR | O_CREAT, 0600);
}

JNIEXPORT jint JNICALL FN(jniClose)(JNIEnv *env, jclass c, jlong nd, jint fd) {
    return close(fd) == 0 ? OK : FAIL;
}

/* Writes count bytes of buffer at offset of the node's file; returns the bytes written. */
JNIEXPORT jint JNICALL FN(jniWrite)(JNIEnv *env, jclass c, jlong fs, jlong nd, jlong offset, jbyteArray buffer, jint count) {
    int fd = open(((node *) (intptr_t) nd)->path, O_WRONLY | O_CREAT, 0600);
    if (fd < 0) return FAIL;
    jbyte *b = (*env)->GetByteArrayElements(env, buffer, 0);
    ssize_t w = pwrite(fd, b, (size_t) count, (off_t) offset);
    (*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
    close(fd);
    return (jint) w;
}
