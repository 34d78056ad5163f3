/* Per-object native state for Java classes that keep no handle field: a small table keyed by a
 * weak global reference to the Java object. Slots of objects that the garbage collector has taken
 * are freed when the table is next searched. The caller holds the library's lock. */
#ifndef OBJTAB_H
#define OBJTAB_H
#include <jni.h>
#include <stdlib.h>

#define OBJTAB_SLOTS 32

typedef struct {
    jweak ref[OBJTAB_SLOTS];
    void *state[OBJTAB_SLOTS];
    size_t size;                 /* bytes of one state, zeroed when made */
    void (*init)(void *);        /* optional, after zeroing */
    void (*release)(void *);     /* frees what a state holds (not the state itself) */
} ObjTab;

/* The state of obj, made on first use; NULL when the table is full or memory is short. */
static void *objtab_get(JNIEnv *env, ObjTab *t, jobject obj)
{
    int i, free_slot = -1;
    for (i = 0; i < OBJTAB_SLOTS; i++) {
        if (t->ref[i] && (*env)->IsSameObject(env, t->ref[i], obj))
            return t->state[i];
        if (t->ref[i] && (*env)->IsSameObject(env, t->ref[i], NULL)) {   /* collected */
            t->release(t->state[i]);
            free(t->state[i]);
            (*env)->DeleteWeakGlobalRef(env, t->ref[i]);
            t->ref[i] = NULL;
            t->state[i] = NULL;
        }
        if (!t->ref[i] && free_slot < 0)
            free_slot = i;
    }
    if (free_slot < 0 || !(t->state[free_slot] = calloc(1, t->size)))
        return NULL;
    if (!(t->ref[free_slot] = (*env)->NewWeakGlobalRef(env, obj))) {
        free(t->state[free_slot]);
        t->state[free_slot] = NULL;
        return NULL;
    }
    if (t->init)
        t->init(t->state[free_slot]);
    return t->state[free_slot];
}

#endif
