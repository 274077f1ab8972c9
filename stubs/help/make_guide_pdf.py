#!/usr/bin/env python3
# Generator of the Help tab's guides: writes 001_org/src/main/resources/guide.pdf and guide-cs.pdf
# (read by ui/HelpPdf_desktop.kt), one plain text page each, naming the app's tabs.
# The font is not embedded: DejaVuSans (fontconfig-config's fonts-dejavu-core on Debian), which
# icepdf finds among the system fonts; its substitute for the base-14 Helvetica draws wrong glyphs here.
# Run from the repository root: python3 stubs/help/make_guide_pdf.py
import os

GUIDES = {
    "guide.pdf": ["Evritro - guide", "",
        "Main tabs: Nearby, Contacts, Albums, Incoming, Public, Webcams, Public chat, Places,",
        "Orders, Doctor, Lawyer, Emergency, Holiday, Computing, Lost & found, Guides, Work,",
        "Food, Taxi, Venues, Usage, Incidents.",
        "Settings tabs: Me (your profile), App (backup export and import), Incidents,",
        "Tabs (which tabs show), Subscriptions, Taxi, Business, Worker card, Partners,",
        "Help (this guide), About, Debug."],
    "guide-cs.pdf": ["Evritro - napoveda", "",
        "Hlavni zalozky: V okoli, Kontakty, Alba, Prichozi, Verejne, Webkamery, Verejny chat,",
        "Mista, Objednavky, Lekar, Pravnik, Nouze, Dovolena, Vypocty, Ztraty a nalezy,",
        "Pruvodci, Prace, Jidlo, Taxi, Podniky, Spotreba, Incidenty.",
        "Zalozky nastaveni: Ja (profil), Aplikace (zaloha), Incidenty, Zalozky, Predplatne,",
        "Taxi, Podnik, Karta pracovnika, Partneri, Napoveda (tento navod), O aplikaci, Debug."],
}

def pdf(lines):
    esc = lambda s: s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    text = "BT /F1 12 Tf 40 800 Td 16 TL " + " ".join("(%s) '" % esc(l) for l in lines) + " ET"
    objs = ["<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
            " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text),
            "<< /Type /Font /Subtype /Type1 /BaseFont /DejaVuSans >>"]
    out, offs = b"%PDF-1.4\n", []
    for i, o in enumerate(objs, 1):
        offs.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (i, o)).encode("latin-1")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)).encode()
    out += "".join("%010d 00000 n \n" % o for o in offs).encode()
    out += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)).encode()
    return out

for name, lines in GUIDES.items():
    with open(os.path.join("001_org/src/main/resources", name), "wb") as f:
        f.write(pdf(lines))
