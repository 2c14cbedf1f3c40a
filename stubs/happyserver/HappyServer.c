/*
 * Stand-in for the device keep-alive helper's JNI library (libHappyServer.so), which can't be had.
 * StartHappyServer runs the given executable in the background with the pid as its argument
 * and says whether it started.
 */
#include <jni.h>
#include <stdio.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL
Java_com_evtenor_HappyServer_StartHappyServer(JNIEnv *env, jclass cls, jstring path, jint pid)
{
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    char arg[16];
    int status = 1;
    pid_t child;

    if (file == NULL)
        return JNI_FALSE;
    if (access(file, X_OK) != 0) {
        (*env)->ReleaseStringUTFChars(env, path, file);
        return JNI_FALSE;
    }
    snprintf(arg, sizeof arg, "%d", (int) pid);
    child = fork();
    if (child == 0) {
        /* Fork again so that the helper is not left as a child of the app. */
        if (fork() == 0) {
            setsid();
            execl(file, file, arg, (char *) NULL);
        }
        _exit(0);
    }
    if (child > 0)
        waitpid(child, &status, 0);
    (*env)->ReleaseStringUTFChars(env, path, file);
    return child > 0 && status == 0 ? JNI_TRUE : JNI_FALSE;
}
