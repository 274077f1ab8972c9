/*
 * Supplies a WebView script that hides app-download prompts, promo bars and click-blocking
 * overlays, plus a host test that decides which pages get it. The script hides dialog or
 * aria-modal nodes with at most MAX_TEXT_LEN characters. From each link whose href holds a hint,
 * it checks the link and its ancestors below body, six nodes at most, and hides the first fixed or
 * viewport-centred box larger than 40×40 px. It also hides empty fixed or absolute layers that
 * have no media or controls and span 80% of both viewport sides. Tagged nodes are skipped on
 * reruns. The script's hint list is a literal copy and is not read from STORE_HINTS.
 */
package org.quaveto.evritro.ui

/**
 * Skrývá ve WebView promo okna, lišty a zastírací vrstvy vybízející ke stažení
 * appky, aby nepřekážely obsahu stránky.
 */
internal object InterstitialRemover {
    /** Kolikrát opakovat spuštění skriptu. */
    internal const val TRIES = 10
    /** Rozestup opakování v ms. */
    internal const val EVERY_MS = 700L

    /** Části `href`, podle kterých se pozná odkaz do obchodu nebo do appky. */
    val STORE_HINTS = listOf(
        "apps.apple.com", "play.google.com", "itunes.apple.com",
        "/download", "intent://", "threads://", "instagram://", "fb://",
    )
    /** Maximální délka textu odstraňovaného prvku: vyšší je obsah stránky, ne overlay. */
    internal const val MAX_TEXT_LEN = 400

    /** Hostitelé, na které se skript uplatní. */
    val HOSTS = listOf("threads.com", "threads.net", "instagram.com", "facebook.com")

    /** Zda host URL patří některému z [HOSTS] nebo jeho subdoméně. Bez scheme
        se host nezjistí. */
    fun appliesTo(url: String?): Boolean {
        val host = (url ?: "").substringAfter("://", "")
            .substringBefore('/').removePrefix("www.").lowercase()
        // Accepts a host that equals a listed host or ends in "." plus one. The required dot means
        // "m.threads.net" passes while "notthreads.net" fails.
        return HOSTS.any { host == it || host.endsWith(".$it") }
    }

    /** JS skrývající interstitial. `data-evritro-hidden` dělá opakované
     *  spuštění idempotentní. */
    val SCRIPT = """
        (function () {
          try {
            var hints = ['apps.apple.com', 'play.google.com', 'itunes.apple.com', '/download',
                         'intent://', 'threads://', 'instagram://', 'fb://'];
            var maxText = $MAX_TEXT_LEN;
            var vh = window.innerHeight || 0, vw = window.innerWidth || 0;
            if (!vh || !vw) return;
            var cx = vw / 2, cy = vh / 2;
            // 1) MODÁL podle standardních atributů. Tohle je hlavní záchyt: promo okno
            //    Threads („Thread on Threads / Open Threads") nemá odkaz do obchodu, jeho
            //    tlačítko otevírá appku, takže se podle href nepozná. Krátký text drží
            //    pojistku, že se nechytí obsah stránky.
            var modals = document.querySelectorAll('[role=\"dialog\"],[aria-modal=\"true\"]');
            for (var m = 0; m < modals.length; m++) {
              var md = modals[m];
              if (md.getAttribute('data-evritro-hidden') === '1') continue;
              if ((md.innerText || '').trim().length > maxText) continue;
              md.setAttribute('data-evritro-hidden', '1');
              md.style.setProperty('visibility', 'hidden', 'important');
              md.style.setProperty('pointer-events', 'none', 'important');
            }
            // 2) karta nebo lišta nesoucí odkaz „stáhni si appku"
            var links = document.querySelectorAll('a[href]');
            for (var i = 0; i < links.length; i++) {
              var href = links[i].getAttribute('href') || '';
              var promo = false;
              for (var h = 0; h < hints.length; h++) {
                if (href.indexOf(hints[h]) !== -1) { promo = true; break; }
              }
              if (!promo) continue;
              // od odkazu nahoru, nejvýš 6 pater: hledá se karta nebo lišta, která ho nese
              var el = links[i];
              for (var up = 0; up < 6 && el && el !== document.body; up++) {
                if (el.getAttribute('data-evritro-hidden') === '1') break;
                var txt = (el.innerText || '').trim();
                // POJISTKA: dlouhý text = obsah stránky, výš se nejde
                if (txt.length > maxText) break;
                var cs = window.getComputedStyle(el);
                var r = el.getBoundingClientRect();
                var fixed = cs.position === 'fixed';
                var stred = r.top < cy && r.bottom > cy && r.left < cx && r.right > cx;
                if ((fixed || stred) && r.height > 40 && r.width > 40) {
                  el.setAttribute('data-evritro-hidden', '1');
                  el.style.setProperty('visibility', 'hidden', 'important');
                  el.style.setProperty('pointer-events', 'none', 'important');
                  break;
                }
                el = el.parentElement;
              }
            }
            // 3) ZASTÍRACÍ VRSTVA (scrim) — vlastní prvek, sourozenec dialogu, ne jeho
            //    součást. Po schování dialogu zůstala viset a odchytávala kliky, takže
            //    nešlo klepnout třeba na fotku (hlášeno vlastníkem 23. 9. 2026).
            //    Poznávací znamení: `position: fixed` přes skoro celý viewport a ŽÁDNÝ
            //    text. Kontejner s obsahem má textu vždycky dost, takže se nechytí.
            var vsechny = document.querySelectorAll('div,section,aside');
            for (var s = 0; s < vsechny.length; s++) {
              var sc = vsechny[s];
              if (sc.getAttribute('data-evritro-hidden') === '1') continue;
              if ((sc.innerText || '').trim().length > 0) continue;
              if (sc.querySelector('img,video,canvas,svg,input,button')) continue;
              var scs = window.getComputedStyle(sc);
              if (scs.position !== 'fixed' && scs.position !== 'absolute') continue;
              var sr = sc.getBoundingClientRect();
              if (sr.height < vh * 0.8 || sr.width < vw * 0.8) continue;
              sc.setAttribute('data-evritro-hidden', '1');
              sc.style.setProperty('display', 'none', 'important');
            }
            [document.documentElement, document.body].forEach(function (n) {
              if (!n) return;
              n.style.setProperty('overflow', 'auto', 'important');
              n.style.setProperty('pointer-events', 'auto', 'important');
            });
          } catch (e) {}
        })();
    """.trimIndent()
}
