// Stand-in for the Supersonic SDK's rewarded video listener (obfuscated name n): j init ok, g init failed, k opened, l closed, a(boolean) availability, a(i) rewarded, h show failed.
package com.supersonic.c.e;

import com.supersonic.c.c.g;
import com.supersonic.c.d.i;

public interface n {
    void j();

    void g(g error);

    void k();

    void l();

    void a(boolean available);

    void a(i placement);

    void h(g error);
}
