#!/usr/bin/env python3
"""Android build step for Maven (exec-maven-plugin, phase generate-sources).

1. Lays target/generated-sources/app: links to every source of src/main/java and stubs/java,
   less the paths of the pom's app.excluded list (env APP_EXCLUDED), so that the Kotlin and
   Java compilers both see the same set.
2. Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their
   classes.jar (and libs/*.jar) into target/classes or target/test-classes, their res/ for aapt.
3. Rewrites what aapt v1 rejects in the libraries' resources, then links the app's resources
   with them (Debian's aapt against its API 29 framework-res.apk): R.java for the app package and
   every library package, and target/resources.apk.
4. Writes Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile, hashlib

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.environ.get("APP_TARGET") or os.path.join(base, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "cz.pritanex.pritanex"


def link_sources():
    excluded = {l.strip() for l in os.environ.get("APP_EXCLUDED", "").splitlines() if l.strip()}
    out = os.path.join(target, "generated-sources", "app")
    shutil.rmtree(out, ignore_errors=True)
    for root_dir in ("src/main/java", "stubs/java"):
        src = os.path.join(base, root_dir)
        for d, _, files in os.walk(src):
            for f in files:
                path = os.path.join(d, f)
                rel = os.path.relpath(path, src)
                if rel in excluded or not f.endswith((".java", ".kt")):
                    continue
                dest = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.symlink(path, dest)


def unpack(kind):
    aars = os.path.join(target, "aar", kind)
    classes = os.path.join(target, "classes" if kind == "main" else "test-classes")
    result = []
    if not os.path.isdir(aars):
        return result
    for name in sorted(os.listdir(aars)):
        if not name.endswith(".aar"):
            continue
        aar = os.path.join(aars, name)
        out = os.path.join(target, "aar-x", name[:-4])
        stamp = os.path.join(out, ".stamp")
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            rewrite_res(os.path.join(out, "res"))
            open(stamp, "w").close()
        os.makedirs(classes, exist_ok=True)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if not member.startswith("META-INF/") or member.endswith(".kotlin_module"):
                            z.extract(member, classes)
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        result.append((os.path.join(out, "res"), package))
    return result


def rewrite_res(res):
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            new = text
            if d.startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', new)
                new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', new)
                new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', new)
            else:
                new = new.replace('="@id/', '="@+id/')
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


def digest(paths):
    h = hashlib.sha1()
    for p in paths:
        walked = [(os.path.dirname(p), [], [os.path.basename(p)])] if os.path.isfile(p) else os.walk(p)
        for d, _, files in sorted(walked):
            for f in sorted(files):
                fp = os.path.join(d, f)
                st = os.stat(fp)
                h.update(f"{fp}:{st.st_size}:{st.st_mtime_ns}".encode())
    return h.hexdigest()


def aapt(libraries):
    rdir = os.path.join(target, "generated-sources", "r")
    apk = os.path.join(target, "resources.apk")
    app_res = os.path.join(base, "src/main/res")
    manifest = os.path.join(base, "src/main/AndroidManifest.xml")
    assets = os.path.join(base, "src/main/assets")
    res_dirs = [app_res] + [r for r, _ in libraries if os.path.isdir(r)]
    stamp = os.path.join(target, "aapt.stamp")
    key = digest(res_dirs + [assets, manifest, os.path.abspath(__file__)])
    if os.path.exists(stamp) and open(stamp).read() == key and os.path.exists(apk):
        return
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir, exist_ok=True)
    packages = sorted({p for _, p in libraries if p != PACKAGE} | {"butterknife"})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-J", rdir, "-F", apk,
           "--extra-packages", ":".join(packages)]
    for r in res_dirs:
        cmd += ["-S", r]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    if subprocess.run(cmd).returncode != 0:
        sys.exit("aapt failed")
    open(stamp, "w").write(key)


def test_config():
    out = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={base}/src/main/AndroidManifest.xml\n")
        f.write(f"android_resource_apk={target}/resources.apk\n")
        f.write(f"android_custom_package={PACKAGE}\n")


link_sources()
libraries = unpack("main")
unpack("test")
aapt(libraries)
test_config()
