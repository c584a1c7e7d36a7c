/* Stand-in for the cross-promotion library (libxpromo), which is not rebuilt: each JNI function logs what it received. */
#include "stub.h"
