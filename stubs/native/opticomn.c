/*
 * Stand-in for the maker's native library libopticomn, which can't be had: the common helper of
 * libapm (stubs/native/apm.c). It writes one block of the upload body: a 4-byte big-endian length,
 * then the bytes.
 */
#include <stdint.h>
#include <string.h>

size_t opticomn_put_block(unsigned char *out, const void *data, uint32_t len)
{
    out[0] = (unsigned char) (len >> 24);
    out[1] = (unsigned char) (len >> 16);
    out[2] = (unsigned char) (len >> 8);
    out[3] = (unsigned char) len;
    if (len > 0) {
        memcpy(out + 4, data, len);
    }
    return 4 + (size_t) len;
}
