/*
 * Stand-in for the native player library play_video (the real one is not available).
 * It reads the device's MJPEG stream over HTTP, keeps the newest JPEG frame for photos and
 * recordings, and plays back files of concatenated JPEG frames at 10 frames a second.
 * It decodes nothing and draws nothing on the Surface it is given.
 */
#define _DEFAULT_SOURCE	/* getaddrinfo, usleep under -std=c99 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

/* The live player: one stream at a time. */
static struct {
	pthread_mutex_t lock;
	int sock;			/* -1 when no stream is open */
	volatile int playing, stopping;
	unsigned char *frame;		/* newest complete JPEG */
	size_t len;
	FILE *mov;			/* open recording, or NULL */
	char jpg[1024];			/* recording's first-frame image, "" once written */
} pl = { PTHREAD_MUTEX_INITIALIZER, -1 };

/* File playback: one file at a time. */
static volatile int pb_playing, pb_stopping;

static void write_file(const char *path, const unsigned char *p, size_t n)
{
	FILE *f = fopen(path, "wb");
	if (f) {
		fwrite(p, 1, n, f);
		fclose(f);
	}
}

/* Writes <dir>/<local time in fmt><ext> into out. */
static void time_name(char *out, size_t size, const char *dir, const char *fmt, const char *ext)
{
	char t[32];
	time_t now = time(NULL);
	strftime(t, sizeof t, fmt, localtime(&now));
	snprintf(out, size, "%s/%s%s", dir, t, ext);
}

/* Called with pl.lock held. */
static void record_close(void)
{
	if (pl.mov)
		fclose(pl.mov);
	pl.mov = NULL;
	pl.jpg[0] = 0;
}

static void on_frame(const unsigned char *p, size_t n)
{
	pthread_mutex_lock(&pl.lock);
	unsigned char *f = realloc(pl.frame, n);
	if (f) {
		memcpy(f, p, n);
		pl.frame = f;
		pl.len = n;
	}
	if (pl.mov) {
		fwrite(p, 1, n, pl.mov);
		if (pl.jpg[0]) {
			write_file(pl.jpg, p, n);
			pl.jpg[0] = 0;
		}
	}
	pthread_mutex_unlock(&pl.lock);
}

/*
 * Hands the first complete JPEG in buf to on_frame and returns the number of bytes up to its end,
 * or 0 if none is complete yet. The part's Content-Length, in the headers before the JPEG's
 * FFD8, gives its size; without one the JPEG ends at the first FFD9.
 */
static size_t next_frame(const unsigned char *buf, size_t n)
{
	size_t s, e, i, len = 0;

	for (s = 0; s + 1 < n && !(buf[s] == 0xFF && buf[s + 1] == 0xD8); s++)
		;
	if (s + 1 >= n)
		return 0;
	for (i = 0; i + 15 <= s; i++)
		if (strncasecmp((const char *)buf + i, "Content-Length:", 15) == 0)
			len = strtoul((const char *)buf + i + 15, NULL, 10);
	if (len) {
		if (s + len > n)
			return 0;
		e = s + len;
	} else {
		for (e = s + 2; e + 1 < n && !(buf[e] == 0xFF && buf[e + 1] == 0xD9); e++)
			;
		if (e + 1 >= n)
			return 0;
		e += 2;
	}
	on_frame(buf + s, e - s);
	return e;
}

/* Connects to http://host[:port][/path]; returns the socket or -1. */
static int open_stream(const char *url)
{
	char host[256], port[16] = "80";
	const char *p = strstr(url, "://") ? strstr(url, "://") + 3 : url;
	const char *path = strchr(p, '/');
	size_t hl = strcspn(p, ":/");
	struct addrinfo hints = { 0 }, *ai, *a;
	int fd = -1;

	if (!path)
		path = "/";
	snprintf(host, sizeof host, "%.*s", (int)hl, p);
	if (p[hl] == ':')
		snprintf(port, sizeof port, "%.*s", (int)strcspn(p + hl + 1, "/"), p + hl + 1);
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &ai) != 0)
		return -1;
	for (a = ai; a && fd < 0; a = a->ai_next) {
		fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
		if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
			close(fd);
			fd = -1;
		}
	}
	freeaddrinfo(ai);
	if (fd >= 0) {
		char req[1200];
		int n = snprintf(req, sizeof req, "GET %s HTTP/1.0\r\n\r\n", path);
		send(fd, req, n, 0);
	}
	return fd;
}

JNIEXPORT jint JNICALL Java_com_norribex_amos_et20player_AmosPlayer_play(JNIEnv *env, jobject obj, jstring url, jobject surface)
{
	const char *u = (*env)->GetStringUTFChars(env, url, NULL);
	int fd = open_stream(u);
	size_t cap = 1 << 20, n = 0, used;
	unsigned char *buf;
	ssize_t r;

	(*env)->ReleaseStringUTFChars(env, url, u);
	if (fd < 0)
		return -1;
	pthread_mutex_lock(&pl.lock);
	pl.sock = fd;
	pl.stopping = 0;
	pl.playing = 1;
	pthread_mutex_unlock(&pl.lock);

	buf = malloc(cap);
	while (!pl.stopping && (r = recv(fd, buf + n, cap - n, 0)) > 0) {
		n += r;
		while ((used = next_frame(buf, n)) > 0) {
			memmove(buf, buf + used, n - used);
			n -= used;
		}
		if (n == cap)
			buf = realloc(buf, cap *= 2);
	}
	free(buf);

	pthread_mutex_lock(&pl.lock);
	close(fd);
	pl.sock = -1;
	pl.playing = 0;
	pthread_mutex_unlock(&pl.lock);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_norribex_amos_et20player_AmosPlayer_getPlayerStatus(JNIEnv *env, jobject obj)
{
	return (*env)->NewStringUTF(env, pl.playing ? "playing" : "stopped");
}

JNIEXPORT jint JNICALL Java_com_norribex_amos_et20player_AmosPlayer_playerStatus(JNIEnv *env, jobject obj)
{
	return pl.playing ? 0 : 1;
}

JNIEXPORT void JNICALL Java_com_norribex_amos_et20player_AmosPlayer_stop(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&pl.lock);
	pl.stopping = 1;
	if (pl.sock >= 0)
		shutdown(pl.sock, SHUT_RDWR);
	record_close();
	pthread_mutex_unlock(&pl.lock);
}

JNIEXPORT void JNICALL Java_com_norribex_amos_et20player_AmosPlayer_startRecordVideo(JNIEnv *env, jobject obj, jstring path)
{
	const char *dir = (*env)->GetStringUTFChars(env, path, NULL);
	char mov[1024];

	pthread_mutex_lock(&pl.lock);
	record_close();
	time_name(mov, sizeof mov, dir, "%Y%m%d_%H%M%S", ".mov");
	time_name(pl.jpg, sizeof pl.jpg, dir, "%Y%m%d_%H%M%S", ".jpg");
	pl.mov = fopen(mov, "wb");
	if (!pl.mov)
		pl.jpg[0] = 0;
	pthread_mutex_unlock(&pl.lock);
	(*env)->ReleaseStringUTFChars(env, path, dir);
}

JNIEXPORT void JNICALL Java_com_norribex_amos_et20player_AmosPlayer_stopRecordVideo(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&pl.lock);
	record_close();
	pthread_mutex_unlock(&pl.lock);
}

JNIEXPORT void JNICALL Java_com_norribex_amos_et20player_AmosPlayer_takePhoto(JNIEnv *env, jobject obj, jstring path)
{
	const char *dir = (*env)->GetStringUTFChars(env, path, NULL);
	char name[1024];

	pthread_mutex_lock(&pl.lock);
	if (pl.frame) {
		time_name(name, sizeof name, dir, "%y%m%d%H%M%S", ".jpg");
		write_file(name, pl.frame, pl.len);
	}
	pthread_mutex_unlock(&pl.lock);
	(*env)->ReleaseStringUTFChars(env, path, dir);
}

/* Plays a file of concatenated JPEGs: each frame's end (FFD9) takes 100 ms, as at 10 fps.
 * With no surface to draw on it plays nothing, as a real player can't. */
JNIEXPORT jint JNICALL Java_com_norribex_amos_et20player_PlayBackActivity_playBack(JNIEnv *env, jobject obj, jstring path, jobject surface)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = surface ? fopen(p, "rb") : NULL;
	int c, prev = 0;

	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!f)
		return -1;
	pb_stopping = 0;
	pb_playing = 1;
	while (!pb_stopping && (c = getc(f)) != EOF) {
		if (prev == 0xFF && c == 0xD9)
			usleep(100000);
		prev = c;
	}
	fclose(f);
	pb_playing = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_norribex_amos_et20player_AmosPlayer_playBack(JNIEnv *env, jobject obj, jstring url, jobject surface)
{
	return Java_com_norribex_amos_et20player_PlayBackActivity_playBack(env, obj, url, surface);
}

JNIEXPORT jint JNICALL Java_com_norribex_amos_et20player_PlayBackActivity_playBackStop(JNIEnv *env, jobject obj)
{
	pb_stopping = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_norribex_amos_et20player_PlayBackActivity_playBackStatus(JNIEnv *env, jobject obj)
{
	return pb_playing ? 0 : 1;
}
