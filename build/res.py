#!/usr/bin/env python3
"""Resource step of the build (run by Maven in generate-sources, from the project's root).

Arguments: the framework-res.apk to build against, and the build directory.

1. Unpacks each AAR's classes.jar onto the class path (target/classes, or target/test-classes for test-only AARs)
   and its res/ for aapt (what is newer than Debian's aapt and framework-res is dropped or spelled the old way).
2. Writes a public.xml that pins every resource defined in src/main/res (and every id) to the id that the first
   commit's R classes give it: those classes are one id table.
3. Runs Debian's aapt: packages target/resources.ap_ and generates com.netease.dhxy.R and the AARs' R classes.
4. Writes com/android/tools/test_config.properties so that Robolectric finds the packaged resources.
"""
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

FRAMEWORK = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/android-framework-res/framework-res.apk"
ROOT = os.getcwd()
SRC = os.path.join(ROOT, "src/main/java")
RES = os.path.join(ROOT, "src/main/res")
TARGET = sys.argv[2] if len(sys.argv) > 2 else os.path.join(ROOT, "target")
# The R classes give anim type 0x01 and attr type 0x03; aapt 1 always puts attr first. aapt is given the two types
# swapped, and its output is swapped back.
SWAP = {0x01: 0x03, 0x03: 0x01}
NEWER_ATTRS = re.compile(r'\s*<attr name="android:lStar"\s*/>|\s*android:lStar="[^"]*"')


def unpack_aars():
    """Returns the res dirs and packages of the AARs."""
    res_dirs, packages, main_names = [], [], set()
    for scope, classes in (("main", "classes"), ("test", "test-classes")):
        folder = os.path.join(TARGET, "aars", scope)
        if not os.path.isdir(folder):
            continue
        for name in sorted(os.listdir(folder)):
            if scope == "test" and name in main_names:
                continue
            if scope == "main":
                main_names.add(name)
            with zipfile.ZipFile(os.path.join(folder, name)) as aar:
                if "classes.jar" in aar.namelist():
                    jar_path = os.path.join(TARGET, "aars", name + ".classes.jar")
                    with open(jar_path, "wb") as out:
                        out.write(aar.read("classes.jar"))
                    with zipfile.ZipFile(jar_path) as jar:
                        jar.extractall(os.path.join(TARGET, classes))
                manifest = aar.read("AndroidManifest.xml").decode("utf-8")
                package = re.search(r'package="([^"]+)"', manifest).group(1)
                res_names = [n for n in aar.namelist() if n.startswith("res/") and not n.endswith("/")
                             and not re.match(r"res/values-[a-z]{2}(-r[A-Z]+)?/|res/values-b\+", n)]
                if scope != "main" or not res_names:
                    continue
                res_dir = os.path.join(TARGET, "aar-res", name)
                for entry in res_names:
                    path = os.path.join(res_dir, entry[4:])
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = aar.read(entry)
                    if entry.endswith(".xml"):
                        data = NEWER_ATTRS.sub("", data.decode("utf-8"))
                        data = re.sub(r"<id name=", '<item type="id" name=', data).encode("utf-8")
                    with open(path, "wb") as out:
                        out.write(data)
                res_dirs.append(res_dir)
                packages.append(package)
    return res_dirs, packages


def r_table():
    """(type, name) -> id from the first commit's R classes (R.java files only: R.N.java are pieces or copies)."""
    table = {}
    for folder, _, names in os.walk(SRC):
        if "R.java" not in names:
            continue
        kind = None
        for line in open(os.path.join(folder, "R.java"), encoding="utf-8"):
            m = re.search(r"\bclass\s+(\w+)", line)
            if m and m.group(1) != "R":
                kind = m.group(1)
                continue
            if kind and kind != "styleable" and re.search(r"\bint\s", line) and "[]" not in line:
                for name, value in re.findall(r"(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)", line):
                    table[(kind, name)] = int(value, 0)
    return table


def defined_resources():
    """(type, name as in R) -> name, of each resource that src/main/res defines."""
    found = {}
    if not os.path.isdir(RES):
        return found
    for folder in os.listdir(RES):
        kind = folder.split("-")[0]
        path = os.path.join(RES, folder)
        for name in os.listdir(path):
            if kind != "values":
                found[(kind, name.split(".")[0])] = name.split(".")[0]
                continue
            text = open(os.path.join(path, name), encoding="utf-8").read()
            for tag, attrs in re.findall(r"<([\w-]+)\s([^>]*?)/?>", text):
                m = re.search(r'\bname="([^"]+)"', attrs)
                if not m or tag in ("public", "enum", "flag"):
                    continue
                if tag == "item":
                    t = re.search(r'\btype="([^"]+)"', attrs)
                    if not t:
                        continue
                    tag = t.group(1)
                tag = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                if tag != "declare-styleable" and not m.group(1).startswith("android:"):
                    found[(tag, m.group(1).replace(".", "_"))] = m.group(1)
    return found


def write_public(folder, table, defined):
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (kind, name), value in sorted(table.items(), key=lambda e: e[1]):
        if kind == "id" and (kind, name) not in defined:
            lines.append('    <item type="id" name="%s"/>' % name)
        if kind == "id" or (kind, name) in defined:
            real = defined.get((kind, name), name)
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, real, swap_id(value)))
    lines.append("</resources>")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "public.xml"), "w", encoding="utf-8") as out:
        out.write("\n".join(lines) + "\n")


def swap_id(value):
    if value >> 24 == 0x7f and (value >> 16) & 0xff in SWAP:
        return (value & 0xff00ffff) | SWAP[(value >> 16) & 0xff] << 16
    return value


def swap_value(data, at):
    """Swaps the id of the Res_value at `at` if it is a reference or an attribute."""
    if data[at + 3] in (0x01, 0x02, 0x07, 0x08):
        swap_word(data, at + 4)


def swap_word(data, at):
    struct.pack_into("<I", data, at, swap_id(struct.unpack_from("<I", data, at)[0]))


def swap_table(data):
    data = bytearray(data)
    header_size, = struct.unpack_from("<H", data, 2)
    at = header_size
    while at < len(data):
        kind, size = struct.unpack_from("<H", data, at)[0], struct.unpack_from("<I", data, at + 4)[0]
        if kind == 0x0200:
            swap_package(data, at)
        at += size
    return bytes(data)


def swap_package(data, start):
    header_size, size = struct.unpack_from("<HI", data, start + 2)
    type_strings, = struct.unpack_from("<I", data, start + 8 + 4 + 256)
    pool = start + type_strings
    pool_header, = struct.unpack_from("<H", data, pool + 2)
    offsets = pool + pool_header
    first, third = struct.unpack_from("<I", data, offsets)[0], struct.unpack_from("<I", data, offsets + 8)[0]
    struct.pack_into("<I", data, offsets, third)
    struct.pack_into("<I", data, offsets + 8, first)
    struct.pack_into("<I", data, pool + 16, struct.unpack_from("<I", data, pool + 16)[0] & ~1)
    at = start + header_size
    while at < start + size:
        kind, chunk_header = struct.unpack_from("<HH", data, at)
        chunk_size, = struct.unpack_from("<I", data, at + 4)
        if kind in (0x0201, 0x0202) and data[at + 8] in SWAP:
            data[at + 8] = SWAP[data[at + 8]]
        if kind == 0x0201:
            count, entries = struct.unpack_from("<II", data, at + 12)
            for i in range(count):
                offset, = struct.unpack_from("<I", data, at + chunk_header + 4 * i)
                if offset == 0xffffffff:
                    continue
                entry = at + entries + offset
                entry_size, flags = struct.unpack_from("<HH", data, entry)
                if flags & 0x0001:
                    swap_word(data, entry + 8)
                    maps, = struct.unpack_from("<I", data, entry + 12)
                    for m in range(maps):
                        item = entry + entry_size + 12 * m
                        swap_word(data, item)
                        swap_value(data, item + 4)
                else:
                    swap_value(data, entry + entry_size)
        at += chunk_size


def swap_xml(data):
    data = bytearray(data)
    at, = struct.unpack_from("<H", data, 2)
    while at < len(data):
        kind, chunk_header = struct.unpack_from("<HH", data, at)
        chunk_size, = struct.unpack_from("<I", data, at + 4)
        if kind == 0x0180:
            for word in range(at + chunk_header, at + chunk_size, 4):
                swap_word(data, word)
        elif kind == 0x0102:
            ext = at + chunk_header
            attr_start, attr_size, attr_count = struct.unpack_from("<HHH", data, ext + 8)
            for i in range(attr_count):
                swap_value(data, ext + attr_start + attr_size * i + 12)
        at += chunk_size
    return bytes(data)


def swap_apk(apk):
    with zipfile.ZipFile(apk) as old:
        entries = [(info, old.read(info)) for info in old.infolist()]
    with zipfile.ZipFile(apk, "w") as new:
        for info, data in entries:
            if info.filename == "resources.arsc":
                data = swap_table(data)
            elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                data = swap_xml(data)
            new.writestr(info, data)


def swap_sources(folder):
    for directory, _, names in os.walk(folder):
        for name in names:
            path = os.path.join(directory, name)
            text = open(path, encoding="utf-8").read()
            text = re.sub(r"0x7f0([13])([0-9a-f]{4})", lambda m: "0x7f0%d%s" % (SWAP[int(m.group(1))], m.group(2)), text)
            with open(path, "w", encoding="utf-8") as out:
                out.write(text)


def main():
    aar_res, aar_packages = unpack_aars()
    merged = os.path.join(TARGET, "res-merged")
    shutil.rmtree(merged, ignore_errors=True)
    if os.path.isdir(RES):
        shutil.copytree(RES, merged)
    defined = defined_resources()
    write_public(os.path.join(merged, "values"), r_table(), defined)
    gen = os.path.join(TARGET, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
               "-S", merged, "-J", gen, "-F", apk]
    for folder in aar_res:
        command += ["-S", folder]
    if aar_packages:
        command += ["--extra-packages", ":".join(sorted(set(aar_packages)))]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    subprocess.run(command, check=True)
    swap_apk(apk)
    swap_sources(gen)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as out:
        out.write("android_custom_package=com.netease.dhxy\n")
        out.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        out.write("android_resource_apk=%s\n" % apk)
        if os.path.isdir(assets):
            out.write("android_merged_assets=%s\n" % assets)


if __name__ == "__main__":
    main()
