/*
 * fid.c - plain C stand-in for the vendor's native face engine "fid", bound by the Java
 * wrapper in com.pelnenor.face.verification.client (JNA direct mapping) plus the JNI entry
 * points of NFaceVerificationClientJNI and util.platform.idv_sl.
 *
 * It is not an engine: there is no face detection and there are no canned answers. Everything
 * it reports is derived, simply and deterministically, from the camera frames or bytes it gets.
 *
 * Conventions: 0 is success, a negative value an error (FID_E_*); a non-zero code returned by a
 * Java callback is handed back unchanged. Strings are NUL-terminated narrow char*. Strings and
 * byte arrays handed out stay owned by the library (valid until changed or the handle is freed).
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

enum {
	FID_E_ARGUMENT_NULL = -2,     /* a required pointer is NULL */
	FID_E_CAMERA = -3,            /* unknown camera name */
	FID_E_ARGUMENT = -4,          /* value out of range: index, length, mode, warning bit, frame size */
	FID_E_NOT_SUPPORTED = -5,     /* symbol kept only so the Java bindings load */
	FID_E_INVALID_OPERATION = -6, /* not initialized, proc not set, or an operation is running */
	FID_E_INVALID_HANDLE = -7,    /* handle unknown or already released */
	FID_E_OUT_OF_MEMORY = -8
};

enum { /* NStatus */
	ST_NONE = 0, ST_SUCCESS = 1, ST_TIMEOUT = 2, ST_CANCELED = 3, ST_MATCH_NOT_FOUND = 5,
	ST_CAMERA_NOT_FOUND = 6, ST_FACE_NOT_FOUND = 7, ST_LIVENESS_CHECK_FAILED = 8
};

#define FID_REVISION 1
#define FID_REVISION_STRING "fid stand-in 1"
#define ICAO_FACE_DARKNESS 0x00800000
#define ICAO_WASHED_OUT 0x02000000
#define ICAO_WARNING_COUNT 29          /* NIcaoWarnings: bits 0..28 */
#define ACTION_KEEP_STILL 0x1          /* NLivenessAction.KEEP_STILL */
#define LIVENESS_MODE_MAX 5            /* NLivenessMode: NONE(0) .. CUSTOM(5) */
#define FOURCC_NV21 0x3132564E         /* NVideoFormat.NV21, what the Android cameras deliver */
#define FRAMES_NEEDED 5                /* frames a capture collects before it succeeds */
#define GRID 8
#define TEMPLATE_SIZE (GRID * GRID)    /* template: mean luma of an 8x8 grid of cells */
#define HASH_SIZE 32
#define MAX_SIDE 16384
#define MAX_PIXELS (1 << 25)
#define FNV_OFFSET 0xcbf29ce484222325ULL

typedef int (*preview_cb_t)(void *hCapturePreview, void *userParam);
typedef int (*capture_proc_t)(const char *cameraName);
typedef int (*frame_proc_t)(const char *cameraName, int32_t *viewTransform, int32_t *transform,
		int32_t *height, int32_t *width, int32_t *subtype, void **pixelData, int32_t *pixelDataLength);
typedef int (*names_proc_t)(char ***names, int32_t *count);

/* One handle type serves as capture preview and as operation result (NOperationResult extends
 * NCapturePreview on the Java side and reads the preview getters on it too). */
typedef struct fid_obj {
	struct fid_obj *next;          /* list of live handles */
	int32_t status, extraction_status, icao, action, marked, finished;
	uint8_t liveness, quality;     /* 0..100 */
	int32_t width, height;
	uint32_t *argb;                /* width * height pixels, 0xAARRGGBB; also the token image */
	int32_t has_template;
	uint8_t tmpl[TEMPLATE_SIZE], hash[HASH_SIZE];
} fid_obj;

typedef struct {
	int32_t timeout, matching_threshold, liveness_mode, blink_timeout;
	int8_t quality_threshold, liveness_threshold;
	int32_t use_separate_blink, check_icao, manual_capturing, disallow_multiple_faces, extract_separate_frames;
	float blink_threshold, blink_hysteresis;
	int8_t icao_threshold[ICAO_WARNING_COUNT];
	char *action_sequence;         /* NULL reads as "" */
} settings_t;

typedef struct { /* one decoded camera frame */
	int32_t w, h, icao;
	uint8_t quality, grid[TEMPLATE_SIZE];
	uint32_t *argb;
} frame_t;

typedef struct { /* state of one capture */
	int frames, pairs, finish;
	uint64_t grid_sum[TEMPLATE_SIZE], motion; /* motion: summed |grid change| between frames */
	frame_t last;
} capture_t;

static settings_t g_cfg;
static int g_cfg_ready, g_initialized, g_logging;
static char **g_cams;
static int g_ncams, g_cur = -1;
static preview_cb_t g_preview_cb;
static void *g_preview_user;
static capture_proc_t g_start_proc, g_stop_proc;
static frame_proc_t g_frame_proc;
static names_proc_t g_names_proc;
static atomic_int g_cancel, g_force, g_busy;
static uint8_t g_last_tmpl[TEMPLATE_SIZE];
static int g_has_last_tmpl;
static char *g_migrated;
static pthread_mutex_t g_handles_lock = PTHREAD_MUTEX_INITIALIZER;
static fid_obj *g_handles;
static jobject g_context;
static char *g_device[3];          /* idv_sl.it: path, androidId, deviceModel */

/* ---- helpers ---- */

static int64_t now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static uint64_t fnv1a(uint64_t h, const void *data, size_t n) {
	for (const uint8_t *p = data; n--; p++) h = (h ^ *p) * 0x100000001b3ULL;
	return h;
}

/* Expands a 64-bit seed into n bytes (splitmix64 stream). */
static void expand(uint64_t seed, uint8_t *out, size_t n) {
	uint64_t z = 0;
	for (size_t i = 0; i < n; i++) {
		if (i % 8 == 0) {
			z = (seed += 0x9E3779B97F4A7C15ULL);
			z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
			z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
			z ^= z >> 31;
		}
		out[i] = (uint8_t)(z >> (8 * (i % 8)));
	}
}

static int put_string(const char *s, void **pValue, int32_t *pLength) {
	if (!pValue) return FID_E_ARGUMENT_NULL;
	*pValue = (void *)s;
	if (pLength) *pLength = s ? (int32_t)strlen(s) : 0;
	return 0;
}

static int put_int(int32_t *pValue, int32_t value) {
	if (!pValue) return FID_E_ARGUMENT_NULL;
	*pValue = value;
	return 0;
}

static int unsupported(void **pValue, int32_t *pLength) {
	if (pValue) *pValue = NULL;
	if (pLength) *pLength = 0;
	return FID_E_NOT_SUPPORTED;
}

static void reset_settings(void) {
	settings_t d = {
		.timeout = 10000, .matching_threshold = 48, .liveness_mode = 0, .blink_timeout = 5000,
		.quality_threshold = 50, .liveness_threshold = 50, .blink_threshold = 0.5f, .blink_hysteresis = 0.05f,
	};
	memset(d.icao_threshold, 50, sizeof d.icao_threshold);
	free(g_cfg.action_sequence);
	g_cfg = d;
	g_cfg_ready = 1;
}

/* Settings work before Initialize too: defaults are applied on first use. */
static settings_t *cfg(void) {
	if (!g_cfg_ready) reset_settings();
	return &g_cfg;
}

/* ---- handles: every handle given out is listed, so a stale one is refused, not used ---- */

static fid_obj *obj_new(void) {
	fid_obj *o = calloc(1, sizeof *o);
	if (!o) return NULL;
	pthread_mutex_lock(&g_handles_lock);
	o->next = g_handles;
	g_handles = o;
	pthread_mutex_unlock(&g_handles_lock);
	return o;
}

static int obj_find(void *h, fid_obj **out) {
	fid_obj *o;
	if (!h) return FID_E_ARGUMENT_NULL;
	pthread_mutex_lock(&g_handles_lock);
	for (o = g_handles; o && o != h; o = o->next) {}
	pthread_mutex_unlock(&g_handles_lock);
	*out = o;
	return o ? 0 : FID_E_INVALID_HANDLE;
}

static int obj_release(void *h) {
	fid_obj *o = NULL;
	pthread_mutex_lock(&g_handles_lock);
	for (fid_obj **p = &g_handles; *p; p = &(*p)->next)
		if (*p == h) {
			o = *p;
			*p = o->next;
			break;
		}
	pthread_mutex_unlock(&g_handles_lock);
	if (!o) return FID_E_INVALID_HANDLE;
	free(o->argb);
	free(o);
	return 0;
}

static void set_template(fid_obj *o, const uint8_t *tmpl) {
	memcpy(o->tmpl, tmpl, TEMPLATE_SIZE);
	expand(fnv1a(FNV_OFFSET, tmpl, TEMPLATE_SIZE), o->hash, HASH_SIZE); /* hash: FNV-1a, expanded */
	o->has_template = 1;
	memcpy(g_last_tmpl, tmpl, TEMPLATE_SIZE); /* what Verify compares with */
	g_has_last_tmpl = 1;
}

/* Template of raw bytes (an image file or an NTemplate): the input's FNV-1a, expanded. */
static void derive_template(const void *buf, int32_t len, uint8_t *tmpl) {
	expand(fnv1a(FNV_OFFSET, buf, (size_t)len), tmpl, TEMPLATE_SIZE);
}

/* Match rule: same size (64 bytes) and score = 100 - 2 x mean absolute byte difference (floored
 * at 0) at least the matching threshold. Equal templates score 100. */
static int match_status(const uint8_t *a, int32_t alen, const uint8_t *b) {
	uint32_t diff = 0;
	if (alen != TEMPLATE_SIZE) return ST_MATCH_NOT_FOUND;
	for (int i = 0; i < TEMPLATE_SIZE; i++) diff += (uint32_t)abs(a[i] - b[i]);
	int32_t score = 100 - (int32_t)((2 * diff + TEMPLATE_SIZE / 2) / TEMPLATE_SIZE);
	return (score < 0 ? 0 : score) >= cfg()->matching_threshold ? ST_SUCCESS : ST_MATCH_NOT_FOUND;
}

/* ---- frames and capture ---- */

static uint32_t clamp255(int v) { return (uint32_t)(v < 0 ? 0 : v > 255 ? 255 : v); }

/* Full-range BT.601 YUV to ARGB, as Android cameras deliver NV21. */
static uint32_t yuv_argb(int y, int u, int v) {
	int d = u - 128, e = v - 128;
	return 0xFF000000u | clamp255(y + 91881 * e / 65536) << 16
		| clamp255(y - (22554 * d + 46802 * e) / 65536) << 8 | clamp255(y + 116130 * d / 65536);
}

/* Decodes one frame: NV21 (Y plane, then interleaved VU) when the subtype is NV21 (or unset)
 * and there are enough bytes, otherwise the bytes are grayscale luma (missing ones read 0).
 * Measures: quality = luma std-dev x 100 / 64 (max 100); mean luma < 40 gives FACE_DARKNESS,
 * >= 220 WASHED_OUT; grid = mean luma of each of 8 x 8 cells. */
static int decode_frame(frame_t *f, int32_t w, int32_t h, int32_t subtype, const uint8_t *pix, int32_t len) {
	if (w <= 0 || h <= 0 || w > MAX_SIDE || h > MAX_SIDE || (int64_t)w * h > MAX_PIXELS) return FID_E_ARGUMENT;
	size_t n = (size_t)w * h, have = pix && len > 0 ? (size_t)len : 0;
	size_t stride = 2 * (size_t)((w + 1) / 2), nv21_size = n + stride * (size_t)((h + 1) / 2);
	int nv21 = (subtype == FOURCC_NV21 || subtype == 0) && have >= nv21_size;
	uint64_t sum = 0, sumsq = 0, cell_sum[TEMPLATE_SIZE] = {0}, cell_n[TEMPLATE_SIZE] = {0};
	uint32_t *argb = realloc(f->argb, n * sizeof *argb);

	if (!argb) return FID_E_OUT_OF_MEMORY;
	f->argb = argb; f->w = w; f->h = h;
	for (int32_t y = 0; y < h; y++) {
		int row_cell = (int)((int64_t)y * GRID / h) * GRID;
		for (int32_t x = 0; x < w; x++) {
			size_t i = (size_t)y * w + x, vu = n + (size_t)(y / 2) * stride + (size_t)(x / 2) * 2;
			int lum = i < have ? pix[i] : 0, cell = row_cell + (int)((int64_t)x * GRID / w);
			sum += (uint64_t)lum; sumsq += (uint64_t)(lum * lum);
			cell_sum[cell] += (uint64_t)lum; cell_n[cell]++;
			argb[i] = nv21 ? yuv_argb(lum, pix[vu + 1], pix[vu]) : 0xFF000000u | (uint32_t)lum * 0x010101u;
		}
	}
	uint64_t mean = sum / n, var = sumsq / n - mean * mean, sd = 0;
	while ((sd + 1) * (sd + 1) <= var) sd++;
	f->quality = (uint8_t)(sd * 100 / 64 > 100 ? 100 : sd * 100 / 64);
	f->icao = mean < 40 ? ICAO_FACE_DARKNESS : mean >= 220 ? ICAO_WASHED_OUT : 0;
	for (int c = 0; c < TEMPLATE_SIZE; c++) f->grid[c] = (uint8_t)(cell_n[c] ? cell_sum[c] / cell_n[c] : 0);
	return 0;
}

/* Liveness score: 10 x mean absolute change of the 8x8 luma grid between consecutive frames,
 * rounded, at most 100; 0 with fewer than two frames. */
static uint8_t liveness_score(const capture_t *c) {
	if (!c->pairs) return 0;
	uint64_t cells = (uint64_t)TEMPLATE_SIZE * (uint64_t)c->pairs, s = (10 * c->motion + cells / 2) / cells;
	return (uint8_t)(s > 100 ? 100 : s);
}

/* Fills a preview/result from the last frame of the capture. */
static int obj_fill(fid_obj *o, const capture_t *c) {
	const frame_t *f = &c->last;
	size_t n = (size_t)f->w * f->h;
	uint32_t *argb = malloc(n * sizeof *argb);
	if (!argb) return FID_E_OUT_OF_MEMORY;
	memcpy(argb, f->argb, n * sizeof *argb);
	free(o->argb);
	o->argb = argb; o->width = f->w; o->height = f->h;
	o->icao = f->icao; o->quality = f->quality; o->liveness = liveness_score(c);
	o->action = cfg()->liveness_mode != 0 ? ACTION_KEEP_STILL : 0;
	return 0;
}

/* Takes one frame through the frame proc (its pixel memory is only borrowed for the call). The
 * view and processing transforms are not applied. */
static int next_frame(frame_proc_t get_frame, const char *camera, capture_t *c) {
	int32_t view = 0, transform = 0, h = 0, w = 0, subtype = 0, len = 0;
	void *pixels = NULL;
	uint8_t prev[TEMPLATE_SIZE];
	int rc = get_frame(camera, &view, &transform, &h, &w, &subtype, &pixels, &len);

	if (rc != 0) return rc;
	memcpy(prev, c->last.grid, sizeof prev);
	if ((rc = decode_frame(&c->last, w, h, subtype, pixels, len)) != 0) return rc;
	for (int i = 0; i < TEMPLATE_SIZE; i++) {
		c->grid_sum[i] += c->last.grid[i];
		if (c->frames) c->motion += (uint64_t)abs(c->last.grid[i] - prev[i]);
	}
	if (c->frames++) c->pairs++;
	return 0;
}

/* Hands a preview of the last frame to the callback; the preview lives only during the call.
 * FinishCapturing called on it ends the capture like Force. */
static int send_preview(preview_cb_t cb, void *user, capture_t *c) {
	fid_obj *p = obj_new(), *live;
	int rc = p ? obj_fill(p, c) : FID_E_OUT_OF_MEMORY;
	if (rc == 0) {
		rc = cb(p, user);
		if (obj_find(p, &live) == 0 && live->finished) c->finish = 1;
	}
	if (p) obj_release(p);
	return rc;
}

/* Capture loop: SUCCESS after FRAMES_NEEDED frames; TIMEOUT when the timeout (ms, from the
 * start of capturing; 0 means no limit) passes first; CANCELED after Cancel; Force (or
 * FinishCapturing on a preview) ends it with SUCCESS if a frame came, FACE_NOT_FOUND otherwise.
 * The camera is stopped whenever it was started; a proc or callback error code is returned as it
 * is. */
static int capture(int check_liveness, fid_obj *res) {
	capture_proc_t start = g_start_proc, stop = g_stop_proc;
	frame_proc_t get_frame = g_frame_proc;
	preview_cb_t preview = g_preview_cb;
	void *user = g_preview_user;
	capture_t c;
	int rc = 0, status = ST_NONE;

	if (g_cur < 0) { res->status = res->extraction_status = ST_CAMERA_NOT_FOUND; return 0; }
	if (!get_frame) return FID_E_INVALID_OPERATION;
	char *camera = strdup(g_cams[g_cur]);
	if (!camera) return FID_E_OUT_OF_MEMORY;
	if (start && (rc = start(camera)) != 0) { free(camera); return rc; } /* not started: no stop */
	memset(&c, 0, sizeof c);
	int64_t t0 = now_ms(), timeout = cfg()->timeout;
	while (status == ST_NONE) {
		if (atomic_load(&g_cancel)) status = ST_CANCELED;
		else if (atomic_load(&g_force) || c.finish) status = c.frames ? ST_SUCCESS : ST_FACE_NOT_FOUND;
		else if (timeout > 0 && now_ms() - t0 >= timeout) status = ST_TIMEOUT;
		else if ((rc = next_frame(get_frame, camera, &c)) != 0
				|| (preview && (rc = send_preview(preview, user, &c)) != 0)) break;
		else if (c.frames >= FRAMES_NEEDED) status = ST_SUCCESS;
	}
	int stop_rc = stop ? stop(camera) : 0;
	if (rc == 0) rc = stop_rc;
	if (rc == 0 && c.frames) rc = obj_fill(res, &c);
	if (rc == 0) {
		if (status == ST_SUCCESS && check_liveness && res->liveness < (uint8_t)cfg()->liveness_threshold)
			status = ST_LIVENESS_CHECK_FAILED;
		if (status == ST_SUCCESS) { /* template: the 8x8 luma grid averaged over the frames */
			uint8_t tmpl[TEMPLATE_SIZE];
			for (int i = 0; i < TEMPLATE_SIZE; i++) tmpl[i] = (uint8_t)(c.grid_sum[i] / (uint64_t)c.frames);
			set_template(res, tmpl);
		}
		res->status = res->extraction_status = status;
	}
	if (g_logging)
		fprintf(stderr, "fid: %s on '%s': rc %d, status %d, frames %d, liveness %d\n",
				check_liveness ? "CheckLiveness" : "CreateTemplate", camera, rc, status, c.frames, res->liveness);
	free(camera);
	free(c.last.argb);
	return rc;
}

/* Operations run one at a time; each starts with Cancel and Force cleared. */
static int op_begin(void **phOperation) {
	if (!phOperation) return FID_E_ARGUMENT_NULL;
	*phOperation = NULL;
	if (!g_initialized || atomic_exchange(&g_busy, 1)) return FID_E_INVALID_OPERATION;
	atomic_store(&g_cancel, 0); atomic_store(&g_force, 0);
	return 0;
}

static int op_end(int rc, fid_obj *res, void **phOperation) {
	atomic_store(&g_busy, 0);
	if (rc == 0) *phOperation = res;
	else if (res) obj_release(res);
	return rc;
}

static int run_capture(int check_liveness, void **phOperation) {
	int rc = op_begin(phOperation);
	if (rc != 0) return rc;
	fid_obj *res = obj_new();
	return op_end(res ? capture(check_liveness, res) : FID_E_OUT_OF_MEMORY, res, phOperation);
}

/* Non-capture operations. Import (compare 0): the template derived from a's bytes. Verify
 * (compare 1): a compared with the last template (b == g_last_tmpl) or with the template derived
 * from b's bytes (an NTemplate, as ImportNTemplate derives it). */
static int bytes_op(const void *a, int32_t alen, const void *b, int32_t blen, int compare, void **phOperation) {
	uint8_t tmpl[TEMPLATE_SIZE];
	int rc = op_begin(phOperation);
	if (rc != 0) return rc;
	if (!a || (compare && !b)) return op_end(FID_E_ARGUMENT_NULL, NULL, phOperation);
	if (alen < 0 || blen < 0) return op_end(FID_E_ARGUMENT, NULL, phOperation);
	fid_obj *res = obj_new();
	if (!res) return op_end(FID_E_OUT_OF_MEMORY, NULL, phOperation);
	if (!compare) {
		derive_template(a, alen, tmpl);
		set_template(res, tmpl);
		res->status = ST_SUCCESS;
	} else if (b == g_last_tmpl) {
		res->status = g_has_last_tmpl ? match_status(a, alen, g_last_tmpl) : ST_MATCH_NOT_FOUND;
	} else {
		derive_template(b, blen, tmpl);
		res->status = match_status(a, alen, tmpl);
	}
	res->extraction_status = res->status;
	return op_end(0, res, phOperation);
}

/* ---- client: life cycle and operations ---- */

int NFaceVerificationClientInitialize(const char *password, int32_t passwordLength) {
	if (!password) return FID_E_ARGUMENT_NULL;
	if (passwordLength < 0) return FID_E_ARGUMENT;
	reset_settings(); /* the password is not checked: there is no licence here */
	g_initialized = 1;
	return 0;
}

static void clear_cameras(void) {
	for (int i = 0; i < g_ncams; i++) free(g_cams[i]);
	free(g_cams);
	g_cams = NULL; g_ncams = 0; g_cur = -1;
}

int NFaceVerificationClientUninitialize(void) {
	clear_cameras();
	g_preview_cb = NULL; g_preview_user = NULL;
	g_start_proc = g_stop_proc = NULL; g_frame_proc = NULL; g_names_proc = NULL;
	g_initialized = 0;
	return 0;
}

int NFaceVerificationClientCheckLiveness(void **phOperation) { return run_capture(1, phOperation); }
int NFaceVerificationClientCreateTemplate(void **phOperation) { return run_capture(0, phOperation); }

int NFaceVerificationClientImportImage(const void *buffer, int32_t bufferLength, void **phOperation) {
	return bytes_op(buffer, bufferLength, NULL, 0, 0, phOperation);
}

int NFaceVerificationClientImportNTemplate(const void *buffer, int32_t bufferLength, void **phOperation) {
	return bytes_op(buffer, bufferLength, NULL, 0, 0, phOperation);
}

/* Compares with the last template made by CreateTemplate, CheckLiveness, ImportImage or
 * ImportNTemplate (MATCH_NOT_FOUND when there is none yet). */
int NFaceVerificationClientVerify(const void *buffer, int32_t bufferLength, void **phOperation) {
	return bytes_op(buffer, bufferLength, g_last_tmpl, TEMPLATE_SIZE, 1, phOperation);
}

int NFaceVerificationClientVerifyAgainstNTemplate(const void *fvTemplate, int32_t fvTemplateLength,
		const void *nTemplate, int32_t nTemplateLength, void **phOperation) {
	return bytes_op(fvTemplate, fvTemplateLength, nTemplate, nTemplateLength, 1, phOperation);
}

/* Both only raise a flag that the running capture checks between frames. */
int NFaceVerificationClientCancel(void) { atomic_store(&g_cancel, 1); return 0; }
int NFaceVerificationClientForce(void) { atomic_store(&g_force, 1); return 0; }

/* The asynchronous variants are not used by the Java wrapper. */
int NFaceVerificationClientStartCheckLiveness(void **pValue, int32_t *pLength) { return unsupported(pValue, pLength); }
int NFaceVerificationClientStartCreateTemplate(void **pValue, int32_t *pLength) { return unsupported(pValue, pLength); }

int NFaceVerificationClientStartImportImage(const void *buffer, int32_t bufferLength, void **pValue, int32_t *pLength) {
	(void)buffer, (void)bufferLength;
	return unsupported(pValue, pLength);
}

int NFaceVerificationClientStartImportNTemplate(const void *buffer, int32_t bufferLength, void **pValue, int32_t *pLength) {
	(void)buffer, (void)bufferLength;
	return unsupported(pValue, pLength);
}

int NFaceVerificationClientFinishOperation(const void *buffer, int32_t bufferLength, void **phOperation) {
	(void)buffer, (void)bufferLength;
	return unsupported(phOperation, NULL);
}

int NFaceVerificationClientUnrefHandle(void *handle) { return handle ? obj_release(handle) : 0; }

/* ---- client: callbacks and cameras ---- */

int NFaceVerificationClientSetCapturePreviewCallback(preview_cb_t callback, void *userParam) {
	g_preview_cb = callback; g_preview_user = userParam;
	return 0;
}

int NFaceVerificationClientSetStartCapturingProc(capture_proc_t proc) { g_start_proc = proc; return 0; }
int NFaceVerificationClientSetStopCapturingProc(capture_proc_t proc) { g_stop_proc = proc; return 0; }
int NFaceVerificationClientSetGetFrameProc(frame_proc_t proc) { g_frame_proc = proc; return 0; }
int NFaceVerificationClientSetGetCameraNamesProc(names_proc_t proc) { g_names_proc = proc; return 0; }

/* Copies the names the proc gives (its memory lives only during the call). The current camera
 * stays current if it is still listed; otherwise the first camera becomes current. */
int NFaceVerificationClientUpdateAndroidCameraList(void) {
	char **names = NULL, **copy;
	int32_t count = 0;
	int rc, n, cur = -1;

	if (!g_initialized || !g_names_proc) return FID_E_INVALID_OPERATION;
	if ((rc = g_names_proc(&names, &count)) != 0) return rc;
	if (count < 0 || (count > 0 && !names)) return FID_E_ARGUMENT;
	if (!(copy = calloc((size_t)count + 1, sizeof *copy))) return FID_E_OUT_OF_MEMORY;
	for (n = 0; n < count && names[n]; n++) {
		if (!(copy[n] = strdup(names[n]))) {
			while (n--) free(copy[n]);
			free(copy);
			return FID_E_OUT_OF_MEMORY;
		}
		if (cur < 0 && g_cur >= 0 && strcmp(copy[n], g_cams[g_cur]) == 0) cur = n;
	}
	clear_cameras();
	g_cams = copy; g_ncams = n; g_cur = cur >= 0 ? cur : n > 0 ? 0 : -1;
	return 0;
}

int NFaceVerificationClientGetAvailableCameraCount(int32_t *pValue) { return put_int(pValue, g_ncams); }

int NFaceVerificationClientGetAvailableCamera(int32_t index, void **pValue, int32_t *pLength) {
	if (index < 0 || index >= g_ncams) return FID_E_ARGUMENT;
	return put_string(g_cams[index], pValue, pLength);
}

int NFaceVerificationClientGetCurrentCamera(void **pValue, int32_t *pLength) {
	return put_string(g_cur >= 0 ? g_cams[g_cur] : NULL, pValue, pLength);
}

/* The name is read up to its NUL: Java's length counts UTF-16 chars, not the bytes passed. */
int NFaceVerificationClientSetCurrentCamera(const char *name, int32_t nameLength) {
	if (!name) return FID_E_ARGUMENT_NULL;
	if (nameLength < 0) return FID_E_ARGUMENT;
	for (int i = 0; i < g_ncams; i++)
		if (strcmp(g_cams[i], name) == 0) { g_cur = i; return 0; }
	return FID_E_CAMERA;
}

/* Video formats are handled on the Java side (NFaceVerificationCameraContoller). */
int NFaceVerificationClientGetAvailableVideoFormats(void **pValue, int32_t *pCount) { return unsupported(pValue, pCount); }
int NFaceVerificationClientGetCurrentVideoFormat(void **hValue) { return unsupported(hValue, NULL); }

int NFaceVerificationClientSetCurrentVideoFormatByValues(int32_t v1, int32_t v2, int32_t v3, int32_t v4, int32_t v5) {
	(void)v1, (void)v2, (void)v3, (void)v4, (void)v5;
	return FID_E_NOT_SUPPORTED;
}

/* ---- client: settings (each getter returns what its setter stored) ---- */

#define SETTING(Name, Type, field, valid, stored) \
	int NFaceVerificationClientGet##Name(Type *pValue) { \
		if (!pValue) return FID_E_ARGUMENT_NULL; \
		*pValue = cfg()->field; \
		return 0; \
	} \
	int NFaceVerificationClientSet##Name(Type value) { \
		if (!(valid)) return FID_E_ARGUMENT; \
		cfg()->field = (stored); \
		return 0; \
	}

SETTING(Timeout, int32_t, timeout, 1, value)
SETTING(QualityThreshold, int8_t, quality_threshold, 1, value)
SETTING(LivenessThreshold, int8_t, liveness_threshold, 1, value)
SETTING(MatchingThreshold, int32_t, matching_threshold, 1, value)
SETTING(LivenessMode, int32_t, liveness_mode, value >= 0 && value <= LIVENESS_MODE_MAX, value)
SETTING(LivenessBlinkTimeout, int32_t, blink_timeout, 1, value)
SETTING(LivenessUseSeparateBlink, int32_t, use_separate_blink, 1, value != 0)
SETTING(LivenessSeparateBlinkThreshold, float, blink_threshold, 1, value)
SETTING(LivenessSeparateBlinkHysteresis, float, blink_hysteresis, 1, value)
SETTING(CheckIcaoCompliance, int32_t, check_icao, 1, value != 0)
SETTING(UseManualCapturing, int32_t, manual_capturing, 1, value != 0)
SETTING(DisallowMultipleFaces, int32_t, disallow_multiple_faces, 1, value != 0)
SETTING(ExtractSeparateFrames, int32_t, extract_separate_frames, 1, value != 0)

int NFaceVerificationClientGetLivenessCustomActionSequence(void **pValue, int32_t *pLength) {
	const char *s = cfg()->action_sequence;
	return put_string(s ? s : "", pValue, pLength);
}

int NFaceVerificationClientSetLivenessCustomActionSequence(const char *sequence, int32_t sequenceLength) {
	if (!sequence) return FID_E_ARGUMENT_NULL;
	if (sequenceLength < 0) return FID_E_ARGUMENT;
	char *copy = strdup(sequence);
	if (!copy) return FID_E_OUT_OF_MEMORY;
	free(cfg()->action_sequence);
	cfg()->action_sequence = copy;
	return 0;
}

/* warning must be exactly one NIcaoWarnings bit; each bit has its own threshold. */
static int8_t *icao_threshold(int32_t warning) {
	for (int i = 0; i < ICAO_WARNING_COUNT; i++)
		if ((uint32_t)warning == 1u << i) return &cfg()->icao_threshold[i];
	return NULL;
}

int NFaceVerificationClientGetIcaoWarningThreshold(int32_t warning, int8_t *pValue) {
	int8_t *t = icao_threshold(warning);
	if (!pValue) return FID_E_ARGUMENT_NULL;
	if (!t) return FID_E_ARGUMENT;
	*pValue = *t;
	return 0;
}

int NFaceVerificationClientSetIcaoWarningThreshold(int32_t warning, int8_t value) {
	int8_t *t = icao_threshold(warning);
	if (!t) return FID_E_ARGUMENT;
	*t = value;
	return 0;
}

/* Logging: one line on stderr per capture. */
int NFaceVerificationClientGetEnableLogging(void) { return g_logging; }
void NFaceVerificationClientSetEnableLogging(int32_t value) { g_logging = value != 0; }

int NFaceVerificationClientGetNativeRevision(int32_t *pValue) { return put_int(pValue, FID_REVISION); }

int NFaceVerificationClientGetNativeRevisionString(void **pValue, int32_t *pLength) {
	return put_string(FID_REVISION_STRING, pValue, pLength);
}

/* Nothing is migrated: the description is "migrated:<dbPath>", owned by the library until the
 * next call. Works without Initialize. */
int NFaceVerificationClientMigration(const char *dbPath, int32_t dbPathLength, const char *dbPassword,
		int32_t dbPasswordLength, const char *integrityPassword, int32_t integrityPasswordLength,
		void **pValue, int32_t *pLength) {
	(void)dbPassword, (void)integrityPassword;
	if (!dbPath || !pValue || !pLength) return FID_E_ARGUMENT_NULL;
	if (dbPathLength < 0 || dbPasswordLength < 0 || integrityPasswordLength < 0) return FID_E_ARGUMENT;
	size_t n = strlen("migrated:") + strlen(dbPath);
	char *s = malloc(n + 1);
	if (!s) return FID_E_OUT_OF_MEMORY;
	snprintf(s, n + 1, "migrated:%s", dbPath);
	free(g_migrated);
	g_migrated = s;
	*pValue = s; *pLength = (int32_t)n;
	return 0;
}

/* ---- capture preview / operation result handles ---- */

#define OBJ_GETTER(Name, Type, expr) \
	int NFaceVerificationClientCapturePreview##Name(void *handle, Type *pValue) { \
		fid_obj *o; \
		int rc = obj_find(handle, &o); \
		if (rc != 0) return rc; \
		if (!pValue) return FID_E_ARGUMENT_NULL; \
		*pValue = (Type)(expr); \
		return 0; \
	}

OBJ_GETTER(GetIcaoWarnings, int32_t, o->icao)
OBJ_GETTER(GetStatus, int32_t, o->status)
OBJ_GETTER(GetLastExtractionStatus, int32_t, o->extraction_status)
OBJ_GETTER(GetLivenessAction, int32_t, o->action)
OBJ_GETTER(GetLivenessScore, int8_t, o->liveness)
OBJ_GETTER(GetQuality, int8_t, o->quality)
OBJ_GETTER(GetLivenessTargetYaw, float, 0)
OBJ_GETTER(GetYaw, float, 0)
OBJ_GETTER(GetPitch, float, 0)
OBJ_GETTER(GetRoll, float, 0)
OBJ_GETTER(IsExtracting, int32_t, o->marked && !o->finished)

static int obj_set_flag(void *handle, int mark) {
	fid_obj *o;
	int rc = obj_find(handle, &o);
	if (rc == 0) *(mark ? &o->marked : &o->finished) = 1;
	return rc;
}

int NFaceVerificationClientCapturePreviewMarkForExtraction(void *handle) { return obj_set_flag(handle, 1); }
int NFaceVerificationClientCapturePreviewFinishCapturing(void *handle) { return obj_set_flag(handle, 0); }

/* Bounding rectangle: the centred region of half the image width and height. */
int NFaceVerificationClientCapturePreviewGetBoundingRect(void *handle, int32_t *pX, int32_t *pY,
		int32_t *pWidth, int32_t *pHeight) {
	fid_obj *o;
	int rc = obj_find(handle, &o);
	if (rc != 0) return rc;
	if (!pX || !pY || !pWidth || !pHeight) return FID_E_ARGUMENT_NULL;
	*pX = o->width / 4; *pY = o->height / 4;
	*pWidth = o->width / 2; *pHeight = o->height / 2;
	return 0;
}

/* Always writes the size; copies width * height ARGB pixels only when pPixels is not NULL. */
int NFaceVerificationClientCapturePreviewCopyImageToData(void *handle, int32_t *pHeight, int32_t *pWidth,
		uint32_t *pPixels) {
	fid_obj *o;
	int rc = obj_find(handle, &o);
	if (rc != 0) return rc;
	if (!pHeight || !pWidth) return FID_E_ARGUMENT_NULL;
	*pHeight = o->height; *pWidth = o->width;
	if (pPixels && o->argb) memcpy(pPixels, o->argb, (size_t)o->width * (size_t)o->height * sizeof *pPixels);
	return 0;
}

/* The token image is the last frame of the capture (0 x 0 when there was none). */
int NFaceVerificationClientResultCopyTokenImageToData(void *handle, int32_t *pHeight, int32_t *pWidth,
		uint32_t *pPixels) {
	return NFaceVerificationClientCapturePreviewCopyImageToData(handle, pHeight, pWidth, pPixels);
}

/* Template (64 bytes) or its hash (32 bytes), owned by the result; NULL and 0 when none. */
static int result_bytes(void *handle, int hash, void **pValue, int32_t *pLength) {
	fid_obj *o;
	int rc = obj_find(handle, &o);
	if (rc != 0) return rc;
	if (!pValue || !pLength) return FID_E_ARGUMENT_NULL;
	*pValue = o->has_template ? (hash ? o->hash : o->tmpl) : NULL;
	*pLength = o->has_template ? (hash ? HASH_SIZE : TEMPLATE_SIZE) : 0;
	return 0;
}

int NFaceVerificationClientResultGetTemplate(void *handle, void **pValue, int32_t *pLength) {
	return result_bytes(handle, 0, pValue, pLength);
}

int NFaceVerificationClientResultGetTemplateHash(void *handle, void **pValue, int32_t *pLength) {
	return result_bytes(handle, 1, pValue, pLength);
}

/* ---- JNI: NFaceVerificationClientJNI ---- */

JNIEXPORT void JNICALL Java_com_pelnenor_face_verification_client_NFaceVerificationClientJNI_setContext(
		JNIEnv *env, jclass cls, jobject context, jobject assetManager) {
	(void)cls, (void)assetManager;
	jobject ref = context ? (*env)->NewGlobalRef(env, context) : NULL;
	if (g_context) (*env)->DeleteGlobalRef(env, g_context);
	g_context = ref;
}

JNIEXPORT jobject JNICALL Java_com_pelnenor_face_verification_client_NFaceVerificationClientJNI_getContext(
		JNIEnv *env, jclass cls) {
	(void)cls;
	return g_context ? (*env)->NewLocalRef(env, g_context) : NULL;
}

/* ---- JNI: util.platform.idv_sl ---- */

static char *jstring_dup(JNIEnv *env, jstring s) {
	const char *utf = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	char *copy = strdup(utf ? utf : "");
	if (utf) (*env)->ReleaseStringUTFChars(env, s, utf);
	return copy;
}

JNIEXPORT jint JNICALL Java_util_platform_idv_1sl_it(JNIEnv *env, jclass cls, jstring path,
		jstring androidId, jstring deviceModel) {
	char *v[3] = { jstring_dup(env, path), jstring_dup(env, androidId), jstring_dup(env, deviceModel) };
	(void)cls;
	if (!v[0] || !v[1] || !v[2]) {
		free(v[0]); free(v[1]); free(v[2]);
		return FID_E_OUT_OF_MEMORY;
	}
	for (int i = 0; i < 3; i++) { free(g_device[i]); g_device[i] = v[i]; }
	return 0;
}

/* Fingerprint: FNV-1a of the three strings given to it() (each with its NUL), expanded to the
 * buffer length. */
JNIEXPORT jint JNICALL Java_util_platform_idv_1sl_gf(JNIEnv *env, jclass cls, jbyteArray buffer) {
	uint64_t h = FNV_OFFSET;
	(void)cls;
	if (!buffer) return FID_E_ARGUMENT_NULL;
	for (int i = 0; i < 3; i++) {
		const char *s = g_device[i] ? g_device[i] : "";
		h = fnv1a(h, s, strlen(s) + 1);
	}
	jsize n = (*env)->GetArrayLength(env, buffer);
	jbyte *out = (*env)->GetByteArrayElements(env, buffer, NULL);
	if (!out) return FID_E_OUT_OF_MEMORY;
	expand(h, (uint8_t *)out, (size_t)n);
	(*env)->ReleaseByteArrayElements(env, buffer, out, 0);
	return 0;
}

JNIEXPORT void JNICALL Java_util_platform_idv_1sl_vl(JNIEnv *env, jclass cls) { (void)env, (void)cls; }
