/* Per-object native state for Java classes that keep no handle field: a small table keyed by a
 * weak global reference to the Java object. A slot is freed when its object has been collected;
 * when every slot is taken, the one used least recently is handed over (its object, most likely
 * abandoned without a release call, then finds a fresh empty state). The caller holds the lock. */
#ifndef OBJTAB_H
#define OBJTAB_H
#include <jni.h>
#include <stdlib.h>

#define OBJTAB_SLOTS 32

typedef struct {
    jweak ref[OBJTAB_SLOTS];
    void *state[OBJTAB_SLOTS];
    unsigned long used[OBJTAB_SLOTS], tick;
    size_t size;                 /* bytes of one state, zeroed when made */
    void (*init)(void *);        /* optional, after zeroing */
    void (*release)(void *);     /* frees what a state holds (not the state itself) */
} ObjTab;

static void objtab_drop(JNIEnv *env, ObjTab *t, int i)
{
    t->release(t->state[i]);
    free(t->state[i]);
    (*env)->DeleteWeakGlobalRef(env, t->ref[i]);
    t->ref[i] = NULL;
    t->state[i] = NULL;
}

/* The state of obj, made on first use; NULL only when memory is short. */
static void *objtab_get(JNIEnv *env, ObjTab *t, jobject obj)
{
    int i, slot = -1, oldest = 0;
    for (i = 0; i < OBJTAB_SLOTS; i++) {
        if (t->ref[i] && (*env)->IsSameObject(env, t->ref[i], obj)) {
            t->used[i] = ++t->tick;
            return t->state[i];
        }
        if (t->ref[i] && (*env)->IsSameObject(env, t->ref[i], NULL))   /* collected */
            objtab_drop(env, t, i);
        if (!t->ref[i] && slot < 0)
            slot = i;
        if (t->used[i] < t->used[oldest])
            oldest = i;
    }
    if (slot < 0) {
        objtab_drop(env, t, oldest);
        slot = oldest;
    }
    if (!(t->state[slot] = calloc(1, t->size)))
        return NULL;
    if (!(t->ref[slot] = (*env)->NewWeakGlobalRef(env, obj))) {
        free(t->state[slot]);
        t->state[slot] = NULL;
        return NULL;
    }
    t->used[slot] = ++t->tick;
    if (t->init)
        t->init(t->state[slot]);
    return t->state[slot];
}

#endif
